// Stand-in world: a device's face library. Not a vendor class; FunSDK answers through it.
// The library is the device's "FaceAIUserList" config (seeded from configs-face.json): one entry per imported
// picture, with the picture kept as base64 under "Picture". A device without that config has no face library.
package com.lib.world;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
import com.lib.SdkAnswers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.data.DataConverter;

public final class Faces {
    public static final String LIST = "FaceAIUserList";
    /** The device has no face library (the list caller passes it over quietly). */
    public static final int ERR_NO_LIBRARY = -11405;
    /** No such face, or an import the device cannot take (no name, no picture). */
    public static final int ERR_REFUSED = -11406;

    private Faces() {
    }

    /** Answers a DevCmdGeneral command of this area and returns true; false leaves it to the generic answer. */
    public static boolean command(int handle, String devId, int cmd, String name, byte[] data, int channel, int seq) {
        if (!LIST.equals(name) && !"GetFaceImage".equals(name) && !"FaceImport".equals(name)) {
            return false;
        }
        Object answer;
        synchronized (World.class) {
            JSONArray faces = (JSONArray) World.config(devId, LIST, -1);
            answer = faces == null ? ERR_NO_LIBRARY : LIST.equals(name) ? list(faces)
                    : "GetFaceImage".equals(name) ? picture(faces, data) : faceImport(faces, data);
        }
        if (answer instanceof Integer) {
            SdkAnswers.answer(handle, 5131, (Integer) answer, cmd, new MsgContent(handle, seq, name, null, 0));
        } else {
            byte[] pData = answer instanceof byte[] ? (byte[]) answer : World.bytes(World.reply(name, answer));
            SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name, pData, 0));
        }
        return true;
    }

    // The faces as the device lists them: every field but the picture.
    private static JSONArray list(JSONArray faces) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < faces.size(); i++) {
            JSONObject face = (JSONObject) faces.getJSONObject(i).clone();
            face.remove("Picture");
            out.add(face);
        }
        return out;
    }

    // {"Name": "GetFaceImage", "GetFaceImage": {"FaceID": id}} -> the picture's JPEG bytes.
    private static Object picture(JSONArray faces, byte[] data) {
        Object request = data == null ? null : JSON.parseObject(DataConverter.bytesToString(data)).get("GetFaceImage");
        JSONObject face = request instanceof JSONObject ? find(faces, ((JSONObject) request).getIntValue("FaceID")) : null;
        return face == null || face.getString("Picture") == null ? ERR_REFUSED
                : Base64.getDecoder().decode(face.getString("Picture"));
    }

    // The packet: a 32-byte header (picture length at 0, JSON length at 8, little-endian), the picture, the JSON
    // {"Name": "FaceImport", "FaceImport": {"Action": "add" | "del", ...}}.
    private static Object faceImport(JSONArray faces, byte[] data) {
        if (data == null || data.length < 32) {
            return ERR_REFUSED;
        }
        ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int picLen = header.getInt(0);
        int jsonLen = header.getInt(8);
        if (picLen < 0 || jsonLen <= 0 || 32L + picLen + jsonLen > data.length) {
            return ERR_REFUSED;
        }
        JSONObject request = JSON.parseObject(new String(data, 32 + picLen, jsonLen, StandardCharsets.UTF_8))
                .getJSONObject("FaceImport");
        if (request == null) {
            return ERR_REFUSED;
        }
        if ("del".equals(request.getString("Action"))) {
            JSONObject face = find(faces, request.getIntValue("FaceID"));
            if (face == null) {
                return ERR_REFUSED;
            }
            faces.remove(face);
            return request;
        }
        String person = request.getString("Name");
        if (!"add".equals(request.getString("Action")) || picLen == 0 || person == null || person.trim().isEmpty()) {
            return ERR_REFUSED;
        }
        int id = 0;
        for (int i = 0; i < faces.size(); i++) {
            id = Math.max(id, faces.getJSONObject(i).getIntValue("FaceID"));
        }
        JSONObject face = new JSONObject(true);
        face.put("FaceID", id + 1);
        for (String key : new String[]{"Name", "Sex", "Age", "PictureType", "ViewType"}) {
            face.put(key, request.get(key));
        }
        byte[] pic = new byte[picLen];
        System.arraycopy(data, 32, pic, 0, picLen);
        face.put("Picture", Base64.getEncoder().encodeToString(pic));
        faces.add(face);
        JSONObject added = new JSONObject();
        added.put("FaceID", id + 1);
        return added;
    }

    private static JSONObject find(JSONArray faces, int id) {
        for (int i = 0; i < faces.size(); i++) {
            if (faces.getJSONObject(i).getIntValue("FaceID") == id) {
                return faces.getJSONObject(i);
            }
        }
        return null;
    }
}
