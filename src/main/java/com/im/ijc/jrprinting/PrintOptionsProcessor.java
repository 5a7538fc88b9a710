/*
 * Registers two command-line options, --pdfFontName and --pdfEncoding, each with a long name only
 * and each requiring a value, and forwards the given values to JRPrint as startup options. The
 * Option objects created in getOptions are the keys that process uses to read the parsed values.
 */
package com.im.ijc.jrprinting;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = OptionProcessor.class)
public final class PrintOptionsProcessor extends OptionProcessor {

    private static final String PDF_FONT_NAME_PARAM = "pdfFontName";
    private static final String PDF_ENCODING_PARAM = "pdfEncoding";

    private static volatile boolean init = false;
    private Option pdfFontNameOption;
    private Option pdfEncodingOption;

    @Override
    protected Set<Option> getOptions() {
        // The options are built once and then reused, because process finds its values under these
        // same Option keys.
        if (!init) {
            pdfFontNameOption = Option.shortDescription(
                    Option.requiredArgument(Option.NO_SHORT_NAME, PDF_FONT_NAME_PARAM), "com.im.ijc.jrprinting.Bundle", "MSG_pdfFontName");
            pdfEncodingOption = Option.shortDescription(
                    Option.requiredArgument(Option.NO_SHORT_NAME, PDF_ENCODING_PARAM), "com.im.ijc.jrprinting.Bundle", "MSG_pdfEncoding");
            init = true;
        }
        return Sets.newHashSet(pdfFontNameOption, pdfEncodingOption);
    }

    @Override
    protected void process(Env env, Map<Option, String[]> maps) throws CommandException {
        // Only the first value given for each option is passed on to JRPrint, and null for an
        // option that is not given.
        String[] pdfFontName = maps.get(pdfFontNameOption);
        String[] pdfEncoding = maps.get(pdfEncodingOption);
        JRPrint.setStartupOptions(
                pdfFontName != null ? pdfFontName[0] : null,
                pdfEncoding != null ? pdfEncoding[0] : null);
    }

}
