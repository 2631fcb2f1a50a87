package app.device.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects as files in the app's cache folder, by name.
 */
public class CacheUtils {

    public static boolean contains(Context context, String name) {
        return new File(context.getCacheDir(), name).exists();
    }

    /**
     * The object stored under name, or null when it cannot be read.
     */
    public static Object get(Context context, String name) {
        try (FileInputStream file = new FileInputStream(new File(context.getCacheDir(), name));
             ObjectInputStream in = new ObjectInputStream(file)) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static void put(Context context, Object object, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), name)))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
