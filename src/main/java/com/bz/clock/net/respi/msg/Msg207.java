/*
 * Sends only the cached UID, 3DES-encrypted, to the 207 endpoint and reports the decoded reply and
 * its RC code to Resp207I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp207I;

import org.json.JSONObject;

public class Msg207 extends MsgA {
    private String url = "http://api.clock.example:9610/207";
    
    private Resp207I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    
    
    public Msg207(Context context,Resp207I respi) {
        super(context);
        this.respi = respi;
    }
    
    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        // A reply shorter than 4 bytes arrives as plain text under RC rather than as decrypted
        // JSON; see MsgA.bytetojson.
        respi.i207resp(what, jsonresp);
    }
    
    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        return Encode3DES(jsonreq.toString());
    }
    
    
    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
