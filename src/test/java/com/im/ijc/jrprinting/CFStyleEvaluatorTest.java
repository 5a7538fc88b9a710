/*
 * Checks that CFStyleEvaluator reports a value as formatted by a bin exactly when that bin's
 * condition holds, using two bins that split doubles at 100.
 */
package com.im.ijc.jrprinting;

import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.Color;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CFStyleEvaluatorTest {

    @Test
    public void aValueIsFormattedByTheBinItFallsInAndByNoOther() {
        CFStyleEvaluator evaluator = new CFStyleEvaluator(new CFExpressionSet(new CFBinSet(List.of(
                new CFBin("light", value -> (Double) value < 100, new CFFormatter(Color.GREEN, null, null)),
                new CFBin("heavy", value -> (Double) value >= 100, new CFFormatter(Color.RED, null, null))))));

        // 50 is below 100, so "light" formats it; 150 fails "light" and meets "heavy".
        assertTrue(evaluator.isValueFormattedByBin(50d, "light"));
        assertFalse(evaluator.isValueFormattedByBin(150d, "light"));
        assertTrue(evaluator.isValueFormattedByBin(150d, "heavy"));
    }
}
