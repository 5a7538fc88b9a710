/*
 * Static helpers for the JasperReports printing path. They build a compile classpath from the
 * loaded modules, load and compile report templates, map data field classes to report field class
 * names, send a filled report to a printer, and gather the data fields shown by a view's widgets.
 * The methods share no state except the system property written by setupJRClasspath, which has to
 * be set before a report is compiled; JRViewPrinter sets it before it starts a print.
 */
package com.im.ijc.jrprinting;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.friend.commons.DFFieldsUtils;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.sql.Date;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;
import net.sf.jasperreports.export.SimplePrintServiceReportConfiguration;

import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

public final class JRPrintUtilities {

    private static final Logger LOG = Logger.getLogger(JRPrintUtilities.class.getName());

    private JRPrintUtilities() {
    }

    /**
     * For each module instance, reads its runtime class's first declared field by reflection and
     * keeps the value only when it is a File; values of other types are skipped, and a failed read
     * is logged and skipped. The string starts empty and every entry is prefixed with the
     * separator, so two files give ":/a.jar:/b.jar" on Unix, with a leading separator.
     */
    static void setupJRClasspath() {
        String compileClasspath = "";
        Lookup.Result<ModuleInfo> result = Lookup.getDefault().lookup(new Lookup.Template<>(ModuleInfo.class));
        for (final ModuleInfo moduleInfo : result.allInstances()) {
            final Field[] fs = moduleInfo.getClass().getDeclaredFields();
            final Field field = fs[0];
            field.setAccessible(true);
            Object fieldValue = null;
            try {
                fieldValue = field.get(moduleInfo);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, "setupJRClasspath", ex);
            } catch (IllegalAccessException ex) {
                LOG.log(Level.WARNING, "setupJRClasspath", ex);
            }
            if (fieldValue instanceof File) {
                File jar = (File) fieldValue;
                compileClasspath = compileClasspath + File.pathSeparator + jar.getAbsolutePath();
            }
        }
        LOG.log(Level.FINE, "Set jasper.reports.compile.class.path property to {0}", compileClasspath);
        // Each call overwrites any earlier value, so the property holds the modules found at the
        // latest call.
        System.setProperty("jasper.reports.compile.class.path", compileClasspath);
    }

    /**
     * Looks the resource up through JRLoader as a location first, and only falls back to a lookup
     * relative to this class when that yields null; the result is null when neither finds it.
     */
    static InputStream getResourceAsStream(String resource) throws JRException {
        InputStream resourceStream = JRLoader.getLocationInputStream(resource);
        if (resourceStream == null) {
            resourceStream = JRPrintUtilities.class.getResourceAsStream(resource);
        }
        return resourceStream;
    }

    static JasperReport compileReport(String template) throws JRException, UnsupportedEncodingException {
        // The JRXML text is encoded as UTF-8 bytes and compiled from memory, so no template file
        // is needed.
        ByteArrayInputStream templateStream = new ByteArrayInputStream(template.getBytes("UTF-8"));
        return JasperCompileManager.compileReport(templateStream);
    }

    /**
     * Maps a data field's class to the class name a report field is declared with: String[]
     * becomes java.lang.String, byte[] becomes java.lang.Object and java.sql.Date becomes
     * java.util.Date, while any other class, such as java.lang.Integer, keeps its own name.
     */
    public static String getFieldClassName(DFField field) {
        String className = field.getFieldClass().getName();
        if (className.equals(String[].class.getName())) {
            className = String.class.getName();
        } else if (className.equals(byte[].class.getName())) {
            className = Object.class.getName();
        } else if (field.getFieldClass().equals(Date.class)) {
            className = java.util.Date.class.getName();
        }
        return className;
    }

    public static void printReport(JasperPrint jasperPrint, double scale) throws JRException {
        SimpleExporterInput input = SimpleExporterInput.getInstance(Collections.singletonList(jasperPrint));
        SimplePrintServiceReportConfiguration reportCfg = new SimplePrintServiceReportConfiguration();
        // The scale becomes the export zoom ratio, narrowed to float, so 0.5 prints the pages at
        // half size.
        reportCfg.setZoomRatio((float) scale);
        SimplePrintServiceExporterConfiguration exportCfg = new SimplePrintServiceExporterConfiguration();

        exportCfg.setDisplayPrintDialog(true);

        // The default service of a fresh PrinterJob is preselected when there is one; with no job
        // or no service, no service is set on the configuration.
        PrinterJob pj = PrinterJob.getPrinterJob();
        if (pj != null) {
            PrintService ps = pj.getPrintService();
            if (ps != null) {
                exportCfg.setPrintService(ps);
            }
        }

        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        exporter.setExporterInput(input);
        exporter.setConfiguration(reportCfg);
        exporter.setConfiguration(exportCfg);
        exporter.exportReport();
    }

    /**
     * Collects the data fields the container's widgets show, descending into any widget that
     * exposes nested containers and resolving those fields against each nested container's own
     * schema. The set drops duplicates, so a field shown by several widgets is returned once;
     * references the schema cannot resolve are logged and left out.
     */
    public static Collection<? extends DFField> getFields(WidgetContainer widgetContainer) {
        Set<DFField> result = Sets.newHashSet();
        Iterable<? extends VisualWidgetHandle> widgetHandles = widgetContainer.getWidgets(true);
        for (VisualWidgetHandle widgetHandle : widgetHandles) {
            IJCWidget.WidgetContainerHandle container = widgetHandle.getWidget().getLookup().lookup(IJCWidget.WidgetContainerHandle.class);
            if (container != null) {
                Iterable<WidgetContainer> allWidgetContainers = container.getAllWidgetContainers();
                for (WidgetContainer innerWidgetContainer : allWidgetContainers) {
                    result.addAll(getFields(innerWidgetContainer));
                }
            }
            DFSchema schema = widgetContainer.getResultSet().getDataTree().getSchema();
            AbstractWidget widget = widgetHandle.getWidget().toFormsModel();
            List<? extends FieldReference> fields = widget.getFields();
            for (FieldReference field : fields) {
                Optional<DFField> dfField = DFFieldsUtils.getDFField(field, schema);
                if (dfField.isPresent()) {
                    result.add(dfField.get());
                } else {
                    LOG.log(Level.WARNING, "Field {0} doesn''t exist ", field);
                }
            }
        }
        return result;
    }
}
