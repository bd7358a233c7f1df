/*
 * Posts the cached UID and a caller-supplied array under LIST to the 204 endpoint, encrypted
 * through MsgA, and hands that same array back to Resp204I with the reply so the callback can
 * match the result to what was sent.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp204I;

import org.json.JSONArray;
import org.json.JSONObject;

public class Msg204 extends MsgA {
    private String url = "http://api.clock.example:9610/204";
    
    private Resp204I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private JSONArray list;
    
    
    public Msg204(Context context,Resp204I respi,JSONArray list) {
        super(context);
        this.respi = respi;
        this.list = list;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.i204resp(what, jsonresp,list);
    }

    @Override
    public byte[] masharl() throws Exception {
        
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        // A null list leaves LIST out, because org.json's put removes the key when the value is
        // null.
        jsonreq.put("LIST", list);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
