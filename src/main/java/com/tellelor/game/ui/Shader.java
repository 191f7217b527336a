/*
 * Compiles and caches fragment shaders by name, reading their source from the shader folder and
 * pairing it with a default sprite vertex shader. For each name, a ".p.frag" file is tried before
 * ".frag". Each source is compiled first with a "#version 130" line prepended and then as is. A
 * program that fails every attempt yields null and is not cached. Programs whose fragment source
 * mentions u_time are also listed in timingShaders.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.tellelor.game.GU;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Shader {

    public static String DEFAULT_VERTEX_SHADER = "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + ""
            + "void main()\n"
            + "{\n"
            + "   v_color = a_color;\n"
            + "   v_texCoords = a_texCoord0;\n"
            + "   gl_Position = u_projTrans * a_position;\n"
            + "}\n";

    private static final Map<String, ShaderProgram> shaderByName = new HashMap<String, ShaderProgram>();

    public static final List<ShaderProgram> timingShaders = new LinkedList<>();

    /**
     * These run during class initialization in textual order. The map and list above must
     * therefore be declared first, or get would meet null fields.
     */
    private static final ShaderProgram grayscale = Shader.get("grayscale");

    private static final ShaderProgram darken = Shader.get("darken");

    private static final ShaderProgram lighten = Shader.get("lighten");

    public static ShaderProgram create(String shaderName, String vertexShaderSource) {
        ShaderProgram toReturn = null;
        try {
            // Read or compile errors on the .p.frag attempt are swallowed so that the .frag file
            // is tried. Errors while reading .frag reach the caller.
            toReturn = create(shaderName, vertexShaderSource, GU.readFile("shader/" + shaderName + ".p.frag"));
        } catch (Exception ex) {
            toReturn = null;
        }

        if (toReturn == null || !toReturn.isCompiled()) {
            toReturn = create(shaderName, vertexShaderSource, GU.readFile("shader/" + shaderName + ".frag"));
        }

        return toReturn;
    }

    public static ShaderProgram create(String shaderName, String vertexShaderSource, String fragmentShaderSource) {
        ShaderProgram toReturn = null;

        if (fragmentShaderSource == null) {
            return toReturn;
        }

        // The version line is tried first. If that source does not compile, the raw source is
        // compiled instead.
        toReturn = new ShaderProgram(vertexShaderSource, "#version 130\n" + fragmentShaderSource);

        writeShaderLog(shaderName, toReturn);

        if (!toReturn.isCompiled()) {

            toReturn = new ShaderProgram(vertexShaderSource, fragmentShaderSource);

            writeShaderLog(shaderName, toReturn);
        }

        if (!toReturn.isCompiled()) {
            toReturn = null;
        }

        return toReturn;
    }

    private static void writeShaderLog(String shaderName, ShaderProgram toReturn) {
        String log = toReturn.getLog();
        if (log != null && !log.isEmpty()) {
            Gdx.app.log("Shader", shaderName + " compile log: " + log);
        }
    }

    public static ShaderProgram get(String shaderName) {
        ShaderProgram toReturn = shaderByName.get(shaderName);

        if (toReturn == null) {
            // A null result is not stored, so every later get for a name that failed compiles it
            // again.
            toReturn = create(shaderName, DEFAULT_VERTEX_SHADER);
            set(shaderName, toReturn);
        }

        return toReturn;

    }

    private static void set(String shaderName, ShaderProgram shaderProgram) {
        Map<String, ShaderProgram> map = shaderByName;
        // Replacing a name also drops its old program from timingShaders, so it is not listed
        // twice.
        ShaderProgram shader = map.remove(shaderName);
        if (shader != null) {
            timingShaders.remove(shader);
        }
        if (shaderProgram == null) {
            return;
        }

        if (shaderProgram.getFragmentShaderSource().contains("u_time")) {
            timingShaders.add(shaderProgram);
        }

        map.put(shaderName, shaderProgram);

    }

    public static ShaderProgram darken() {
        return darken;
    }

    public static ShaderProgram grayScale() {
        return grayscale;
    }

    public static ShaderProgram lighten() {
        return lighten;
    }

}
