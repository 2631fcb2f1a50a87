/*
 * A singleton map from device id to fisheye frame lives in memory and is mirrored to one JSON file
 * of the form {"version":..., "frames":{devId:frame}}. init loads the file, and each putFishFrame
 * rewrites the whole file from the map. Before init, file is null, so frames are kept only in
 * memory.
 */
package com.mobile.myeye.data.fisheye;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.SDK_FishEyeFrame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The fisheye frames of the devices, by device id, read from fe.json under the storage path. A
 * file written by another app version is not used.
 */
public class FishEyeParamsCache {
    private static FishEyeParamsCache instance;
    /**
     * Only memory lookups read from here; the file is read only by init.
     */
    private final Map<String, SDK_FishEyeFrame> frames = new HashMap<>();
    private File file;
    private String versionName;

    public static synchronized FishEyeParamsCache getInstance() {
        if (instance == null) {
            instance = new FishEyeParamsCache();
        }
        return instance;
    }

    public void init(String storagePath, String versionName) {
        // The map is emptied first, so a missing, stale or broken file leaves no frames from
        // earlier calls.
        frames.clear();
        this.versionName = versionName;
        file = new File(storagePath, "fe.json");
        if (!file.isFile()) {
            return;
        }
        try {
            JSONObject json = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // A file from another version is skipped but not deleted; the next putFishFrame
            // overwrites it.
            if (json == null || !versionName.equals(json.getString("version"))) {
                return;
            }
            JSONObject devices = json.getJSONObject("frames");
            if (devices == null) {
                return;
            }
            for (String devId : devices.keySet()) {
                frames.put(devId, devices.getObject(devId, SDK_FishEyeFrame.class));
            }
        } catch (IOException | RuntimeException e) {
            // A read or parse failure partway through drops any frames already loaded, so the map
            // is never left half filled.
            frames.clear();
            e.printStackTrace();
        }
    }

    public SDK_FishEyeFrame getFishFrame(String devId) {
        return frames.get(devId);
    }

    /**
     * The frame a device's stream reported; kept in fe.json for the next start.
     */
    public void putFishFrame(String devId, SDK_FishEyeFrame frame) {
        frames.put(devId, frame);
        if (file == null) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("version", versionName);
        // The whole map is written on every put, so the file always holds all known frames and not
        // just the newest one.
        json.put("frames", frames);
        try {
            // The parent folder is created in case the storage path does not exist yet.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
