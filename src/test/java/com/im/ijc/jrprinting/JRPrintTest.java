/*
 * Runs JRPrint end to end on TestViews views and setups and checks the JasperPrint handed to the
 * consumer. The print helper calls both phases in order on the test thread. The consumer stores
 * the print and its page-height ratio in fields; a null print means nothing reached the consumer.
 * texts gathers, page by page and element by element, the full text of each text element that
 * starts with a prefix.
 */
package com.im.ijc.jrprinting;

import com.im.commons.ui.Dialogs;
import com.im.df.api.support.CannotExportDataException;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.widgets.BarRenderer;
import com.im.ijc.widgets.TableWidget;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.save.JRHtmlSaveContributor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.NbBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JRPrintTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit 4 makes a new instance for each test, so printed starts out null in every test.
     */
    private JasperPrint printed;
    private double printedScale;

    private final JasperPrintConsumer consumer = new JasperPrintConsumer() {
        @Override
        public void apply(JasperPrint jasperPrint, double pageHeightRatio) {
            printed = jasperPrint;
            printedScale = pageHeightRatio;
        }
    };

    private JRPrint print(TestViews views, TestViews.Env env) {
        JRPrint print = new JRPrint(views.view, consumer, env);
        // Phase one must run before phase two; here both run directly instead of on the request
        // processor and the AWT thread.
        print.phase1InRequestProcessor();
        print.phase2InAWT();
        return print;
    }

    /**
     * An empty prefix matches every text element.
     */
    static List<String> texts(JasperPrint jasperPrint, String prefix) {
        List<String> texts = new ArrayList<>();
        for (JRPrintPage page : jasperPrint.getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText && ((JRPrintText) element).getFullText().startsWith(prefix)) {
                    texts.add(((JRPrintText) element).getFullText());
                }
            }
        }
        return texts;
    }

    @Test
    public void printsTheChosenRowsInViewOrderAtTheBuildersScale() throws Exception {
        TestViews views = new TestViews(5, true);
        TestViews.Env env = new TestViews.Env(4, 2, 9);

        print(views, env);

        // Only these two compounds are printed, in this order; the prefix "10" picks their Mw
        // texts, 104.0 and 102.0.
        assertEquals(List.of("Compound 4", "Compound 2"), texts(printed, "Compound"));
        assertEquals(List.of("104.0", "102.0"), texts(printed, "10"));
        PrintSetup setup = env.getPrintSetup(5, null, null, false);
        // The ratio handed to the consumer must equal computeScale for the same setup and view.
        assertEquals(JRXMLTemplateBuilder.computeScale(setup, views.view), printedScale, 1e-9);
        assertTrue(env.closed && env.finished);
    }

    @Test
    public void printsAllRowsAndTheSelectionWithItsGaps() {
        // With rows 1, 3 and 4 selected, the selected-rows print is expected to give Compounds 2,
        // 4 and 5.
        TestViews views = new TestViews(6, true, 1, 3, 4);

        // -1 prints all six rows, and -2 prints the selection.
        print(views, new TestViews.Env(-1));
        assertEquals(6, texts(printed, "Compound").size());

        print(views, new TestViews.Env(-2));
        assertEquals(List.of("Compound 2", "Compound 4", "Compound 5"), texts(printed, "Compound"));
    }

    @Test
    public void printsEachRowsChildRowsAsASubreportUpToTheMaximum() {
        print(new TestViews(7, true), new TestViews.Env(6, 7));

        // After the first two texts, each row gives its name, its Mw, the table title showing 5 of
        // its n child rows, the "Amount" header, and the amounts 1.0 to 5.0.
        assertEquals(List.of("Compound 6", "106.0", "Batches (5/6)", "Amount", "1.0", "2.0", "3.0", "4.0", "5.0",
                "Compound 7", "107.0", "Batches (5/7)", "Amount", "1.0", "2.0", "3.0", "4.0", "5.0"),
                texts(printed, "").subList(2, 20));
    }

    @Test
    public void childRowsDrawnByAWidgetRendererExportToHtmlAsPictures() throws Exception {
        TestViews views = new TestViews(3, true);
        views.view.addWidget(new VisualWidgetHandle(new TableWidget("Bars", views.batches, 5, TestViews.FONT)
                .addColumn(views.batches.getFields().findItemById("amount"), 100, new BarRenderer(5)), new Rectangle(300, 20, 100, 120), 0));
        print(views, new TestViews.Env(2, 3));
        File html = new File(folder.getRoot(), "rows.html");

        new JRHtmlSaveContributor(null, null).save(printed, html);

        String text = Files.readString(html.toPath());
        assertTrue(text.contains("Compound 2") && text.contains("Bars (2/2)") && text.contains("Bars (3/3)"));
        // Splitting on the image prefix gives one more piece than there are matches, so this
        // expects exactly five image references.
        assertEquals(5, text.split("<img src=\"rows.html_files/").length - 1);
    }

    @Test
    public void exportNotAllowedStopsBeforeAnyOutput() {
        TestViews.Env env = new TestViews.Env(-1);
        try {
            print(new TestViews(3, false), env);
            // Reached only if no CannotExportDataException escapes print.
            fail();
        } catch (CannotExportDataException expected) {
        }
        assertNull(printed);
    }

    @Test
    public void cancelledFromTheProgressEnvironmentPrintsNothingAndClosesIt() {
        TestViews.Env env = new TestViews.Env(-1);
        // Cancelled before the print starts, so the consumer must never be called.
        env.cancelled = true;

        print(new TestViews(3, true), env);

        assertNull(printed);
        assertTrue(env.closed);
    }

    @Test
    public void selectedRowsWithNothingSelectedShowTheErrorAndPrintNothing() {
        final List<String> errors = new ArrayList<>();
        // Catches what the Dialogs logger records, which is how this test sees the error message.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                errors.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger(Dialogs.class.getName()).addHandler(handler);
        TestViews.Env env = new TestViews.Env(-2);

        print(new TestViews(3, true), env);

        // Removed before the asserts, so a failing assert does not leave the handler attached.
        Logger.getLogger(Dialogs.class.getName()).removeHandler(handler);
        assertEquals(List.of(NbBundle.getMessage(JRPrint.class, "MSG_noRowSelectionAvailable")), errors);
        assertNull(printed);
        assertTrue(env.closed);
    }
}
