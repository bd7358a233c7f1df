/*
 * Sends the cached UID and a caller-supplied array under LIST to the 208 endpoint as encrypted
 * JSON; the request has the same shape as the 203 and 204 messages, but Resp208I receives only the
 * RC code and the decoded reply.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp208I;

import org.json.JSONArray;
import org.json.JSONObject;

public class Msg208 extends MsgA {
    private String url = "http://api.clock.example:9610/208";
    
    private Resp208I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private JSONArray list;
    
    
    public Msg208(Context context,Resp208I respi,JSONArray list) {
        super(context);
        this.respi = respi;
        this.list = list;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.i208resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        // The array is serialized in whatever state it has when masharl is called.
        jsonreq.put("LIST", list);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
