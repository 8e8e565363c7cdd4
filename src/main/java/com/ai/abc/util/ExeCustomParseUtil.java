/*
 * Runs caller-named custom parsers, either a Java class loaded by name and invoked reflectively or
 * JavaScript source evaluated in a script engine, passing each a BinaryValue definition and a
 * String value. The Java variants check that the class directly implements CustomParse or
 * CustomParseToBinary, create a new instance through its no-argument constructor and call parse or
 * parseToBinary. The JavaScript variants evaluate the script and call its parse function.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.ParseNotImplementedException;
import com.ai.abc.apimapping.model.binary.BinaryValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExeCustomParseUtil {
    private static final Logger log = LoggerFactory.getLogger(ExeCustomParseUtil.class);
    private static String logInstanceName = "log";
    public static JSONObject exeJavaCustomParse(String className, BinaryValue definition, String value) throws Exception
    {
        Class<?> parseClass = Class.forName(className);
        // getInterfaces lists only interfaces declared directly on this class, so an
        // implementation inherited from a superclass or through a sub-interface fails this check
        // and raises ParseNotImplementedException.
        Class[] intfs = parseClass.getInterfaces();
        boolean isImpl = false;
        for (Class intef : intfs)
        {
            if (intef.equals(CustomParse.class)) {
                isImpl = true;
                break;
            }
        }
        if (!isImpl) {
            throw new ParseNotImplementedException();
        }

        // A new instance is made on every call; the class needs an accessible no-argument
        // constructor.
        Constructor constructor = parseClass.getDeclaredConstructor();
        Object object = constructor.newInstance();

        String methodName = "parse";
        Class[] argsClass = new Class[2];
        argsClass[0] = BinaryValue.class;
        argsClass[1] = String.class;
        Object[] args = new Object[2];

        args[0] = definition;
        args[1] = value;
        // Looks up a public parse(BinaryValue, String); exceptions it throws surface wrapped in
        // InvocationTargetException, and its result is cast to JSONObject.
        Method method = parseClass.getMethod(methodName, argsClass);
        return (JSONObject)method.invoke(object, args);
    }

    public static String exeJavaCustomParseToBinary(String className, BinaryValue definition, String value) throws Exception
    {
        Class<?> parseClass = Class.forName(className);
        // Same direct-interface check as above, against CustomParseToBinary.
        Class[] intfs = parseClass.getInterfaces();
        boolean isImpl = false;
        for (Class intef : intfs)
        {
            if (intef.equals(CustomParseToBinary.class)) {
                isImpl = true;
                break;
            }
        }
        if (!isImpl) {
            throw new ParseNotImplementedException();
        }

        Constructor constructor = parseClass.getDeclaredConstructor();
        Object object = constructor.newInstance();

        String methodName = "parseToBinary";
        Class[] argsClass = new Class[2];
        argsClass[0] = BinaryValue.class;
        argsClass[1] = String.class;
        Object[] args = new Object[2];

        args[0] = definition;
        args[1] = value;
        Method method = parseClass.getMethod(methodName, argsClass);
        return (String)method.invoke(object, args);
    }
    public static JSONObject exeJavaScriptCustomParse(String jsContent, BinaryValue definition, String value)  throws Exception
    {
        // A new engine is created per call, so script state never carries over between calls; if
        // no engine answers to the name, engine is null and the resulting exception is logged and
        // rethrown by the catch below.
        ScriptEngineManager mgr = new ScriptEngineManager();
        //获取javascript解析器
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        try
        {
            engine.eval(jsContent);
            Invocable invoke = (Invocable)engine;
            Object[] args = new Object[2];
            args[0] = definition;
            args[1] = value;
            // The script's parse function must return JSON object text as a string, which is
            // parsed here.
            return new JSONObject((String)invoke.invokeFunction("parse", args));
        }
        catch(Exception e)
        {
            log.error("Execute Javascript Exception", e);
            throw e;
        }
    }

    public static String exeJavaScriptCustomParseToBinary(String jsContent, BinaryValue definition, String value) throws Exception
    {
        ScriptEngineManager mgr = new ScriptEngineManager();
        //获取javascript解析器
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        try
        {
            engine.eval(jsContent);
            Invocable invoke = (Invocable)engine;
            Object[] args = new Object[2];
            args[0] = definition;
            args[1] = value;
            // The script's function named parse is called here too, and its result must be a
            // String.
            return (String)invoke.invokeFunction("parse", args);
        }
        catch(Exception e)
        {
            log.error("Execute Javascript Exception", e);
            throw e;
        }
    }
}
