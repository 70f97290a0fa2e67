package com.netease.epay.sdk.base.hybrid.common;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * A hybrid handler's answer to the page: code 0 is success; result carries the data.
 */
public class FinanceRep {
    public int code;
    public String msg;
    public String command;
    public JSONObject result;
    /**
     * The code of the controller whose failure the answer passes on (code is then 7).
     */
    public String ctrlCode;

    public static FinanceRep createRep(int code, String command) {
        return createRep(code, null, command);
    }

    public static FinanceRep createRep(int code, String msg, String command) {
        FinanceRep rep = new FinanceRep();
        rep.code = code;
        rep.msg = msg;
        rep.command = command;
        return rep;
    }

    public static FinanceRep createRep(String ctrlCode, String msg, String command) {
        FinanceRep rep = createRep(7, msg, command);
        rep.ctrlCode = ctrlCode;
        return rep;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", code);
        LogicUtil.jsonPut(json, "msg", msg);
        LogicUtil.jsonPut(json, "command", command);
        LogicUtil.jsonPut(json, "result", result);
        LogicUtil.jsonPut(json, "errorCode", ctrlCode);
        return json;
    }
}
