package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a code-block test: the name of the method of the test that is to run.
 */
public class CodeBlockState extends RawState {

    static final String KEY_METHOD = "method";
    static final String KIND_CODE_BLOCK = "codeBlock";

    private final String methodName;

    public CodeBlockState(String name, String methodName, boolean useDefault) {
        super(name, KIND_CODE_BLOCK, useDefault, null);
        this.methodName = methodName;
    }

    /**
     * @return the name of the test's method to invoke
     */
    public String getMethodName() {
        return methodName;
    }

    @Override
    String getKind() {
        return KIND_CODE_BLOCK;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put(KEY_METHOD, methodName);
        return json;
    }
}
