/*
 * Evaluates a configured expression in a JavaScript engine after substituting named parameter
 * values, returning either a logical expression's true or false text or the result as a string,
 * with Double results formatted to the configured precision.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;

import java.text.DecimalFormat;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.springframework.util.StringUtils;

public class MathExpressionUtil {
    public static String exeMathExpression(MathExpression mathExpression, Map<String, String> values) throws ScriptException
    {
        ScriptEngineManager mgr = new ScriptEngineManager();
        //获取javascript解析器
        ScriptEngine engine = mgr.getEngineByName("JavaScript");

        String expression = mathExpression.getExpression();
        int paramIndex = 0;
        // Each non-null parameter name is replaced everywhere in the text, in keySet order, by a
        // generated variable bound to its value; since this is substring replacement, a name
        // contained in another name or in other text is rewritten too. A null value leaves its
        // name in the expression unbound.
        for (String paramName : values.keySet())
        {
            String paramValue = values.get(paramName);
            if (null == paramValue)
            {
                continue;
            }
            String variableName = "__mathParam" + paramIndex++;
            expression = StringUtils.replace(expression, paramName, variableName);
            engine.put(variableName, toScriptValue(paramValue));
        }
        Object result = engine.eval(expression);
        LogicalExpression logicalExpression = mathExpression.getLogicalExpression();
        if (null != logicalExpression)
        {
            // With a logical expression configured, the script result must be a Boolean.
            if ((Boolean)result)
            {
                return logicalExpression.getTrueValue();
            }
            else
            {
                return logicalExpression.getFalseValue();
            }
        }
        else
        {
            if (result instanceof Double)
            {
                Double dblValue = (Double)result;
                String precisionString = "";
                if (mathExpression.getPrecision() > 0)
                {
                    precisionString = BinaryUtil.leftPadWith(precisionString,"#", mathExpression.getPrecision());
                }
                // Precision 0 or less gives the pattern "#", which rounds to a whole number with
                // DecimalFormat's default half-even mode, e.g. 2.5 becomes "2".
                precisionString = precisionString.isEmpty() ? "#" : "#." + precisionString;
                DecimalFormat df = new DecimalFormat(precisionString);
                return df.format(dblValue);
            }
            else
            {
                // Non-Double results, such as integers from the engine, are returned through
                // String.valueOf.
                return String.valueOf(result);
            }
        }
    }

    /**
     * Parses the trimmed value as Integer, then Double, else returns the original untrimmed
     * string; e.g. " 42 " gives 42, "3000000000" overflows int and gives 3.0E9, and "abc" stays a
     * string.
     */
    private static Object toScriptValue(String paramValue)
    {
        String trimmed = paramValue.trim();
        try
        {
            return Integer.valueOf(trimmed);
        }
        catch (NumberFormatException e)
        {
            // not an integer, try a decimal number
        }
        try
        {
            return Double.valueOf(trimmed);
        }
        catch (NumberFormatException e)
        {
            return paramValue;
        }
    }
}
