/*
 * Stores game save payloads as UTF-8 JSON files, one per slot, in a delivery_saves folder under
 * the app's private files directory, and exposes set, get and remove to the web layer through
 * Capacitor. Each method first checks the slot name with isValidSlot, then builds the file path
 * with getSlotFile, which creates the folder when it is missing. Writes go to a sibling .tmp file,
 * which is then renamed over the target, so a partly written file does not become the save. Every
 * failure, including a bad slot, is resolved rather than rejected, with success false and a
 * message.
 */
package com.valtaren.game;

import android.content.Context;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

@CapacitorPlugin(name = "DeliverySave")
public class DeliverySavePlugin extends Plugin {
    private static final String TAG = "DeliverySave";
    /**
     * Folder name under getFilesDir(). Changing it leaves saves already written under the old name
     * unreachable.
     */
    private static final String SAVE_DIR = "delivery_saves";
    @PluginMethod
    public void set(PluginCall call) {
        String slot = call.getString("slot", "");
        String payload = call.getString("payload", "");
        if (!isValidSlot(slot)) {
            reject(call, "Invalid save slot");
            return;
        }
        if (payload == null) {
            reject(call, "Save payload is empty");
            return;
        }

        try {
            File target = getSlotFile(slot);
            // The temp file sits in the same directory as the target, so the later rename stays
            // within one directory.
            File temp = new File(target.getParentFile(), target.getName() + ".tmp");
            byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream output = new FileOutputStream(temp, false)) {
                output.write(bytes);
                // Forces the bytes to storage before the rename, so the renamed file holds the
                // whole payload.
                output.getFD().sync();
            }

            // If the first rename fails, the old save is deleted and the rename is tried once
            // more. Between those two steps the slot has no save file, only the .tmp.
            if (!temp.renameTo(target)) {
                if (target.exists() && !target.delete()) {
                    throw new IllegalStateException("Unable to replace old save file");
                }
                if (!temp.renameTo(target)) {
                    throw new IllegalStateException("Unable to commit save file");
                }
            }

            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("slot", slot);
            // The count is of UTF-8 bytes, not characters. A payload of "é" reports 2 bytes for
            // its 1 character.
            ret.put("bytes", bytes.length);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "Save write failed: " + slot, e);
            reject(call, e.getMessage() == null ? "Save write failed" : e.getMessage());
        }
    }

    @PluginMethod
    public void get(PluginCall call) {
        String slot = call.getString("slot", "");
        if (!isValidSlot(slot)) {
            reject(call, "Invalid save slot");
            return;
        }

        try {
            File target = getSlotFile(slot);
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("slot", slot);
            // A missing file is not an error. The call succeeds with payload set to JSON null and
            // no bytes field, which lets callers tell an empty slot from a failed read.
            if (!target.exists()) {
                ret.put("payload", JSONObject.NULL);
            } else {
                byte[] bytes = readAllBytes(target);
                ret.put("payload", new String(bytes, StandardCharsets.UTF_8));
                ret.put("bytes", bytes.length);
            }
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "Save read failed: " + slot, e);
            reject(call, e.getMessage() == null ? "Save read failed" : e.getMessage());
        }
    }

    @PluginMethod
    public void remove(PluginCall call) {
        String slot = call.getString("slot", "");
        if (!isValidSlot(slot)) {
            reject(call, "Invalid save slot");
            return;
        }

        try {
            File target = getSlotFile(slot);
            File temp = new File(target.getParentFile(), target.getName() + ".tmp");
            // The temp file is only removed once the save file itself is gone.
            boolean removed = (!target.exists() || target.delete())
                    && (!temp.exists() || temp.delete());

            JSObject ret = new JSObject();
            ret.put("success", removed);
            ret.put("slot", slot);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "Save remove failed: " + slot, e);
            reject(call, e.getMessage() == null ? "Save remove failed" : e.getMessage());
        }
    }

    /**
     * Builds filesDir/delivery_saves/slot.json and creates the folder if it is absent. When mkdirs
     * fails it throws IllegalStateException, which each caller's catch block turns into a failure
     * result.
     */
    private File getSlotFile(String slot) {
        Context context = getContext();
        File directory = new File(context.getFilesDir(), SAVE_DIR);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("Unable to create save directory");
        }
        return new File(directory, slot + ".json");
    }

    private boolean isValidSlot(String slot) {
        // Allows 1 to 64 letters, digits, underscores or hyphens, so a slot cannot contain path
        // separators or dots. For example, "slot_1" passes, while "../a" and "" fail.
        return slot != null && slot.matches("[A-Za-z0-9_-]{1,64}");
    }

    /**
     * Reads the whole file into memory in 8 KB chunks. read returns -1 at end of file, which ends
     * the loop.
     */
    private byte[] readAllBytes(File file) throws Exception {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    /**
     * Resolves instead of rejecting, with success false. JavaScript callers must check the success
     * flag rather than catch an error.
     */
    private void reject(PluginCall call, String message) {
        JSObject ret = new JSObject();
        ret.put("success", false);
        ret.put("message", message);
        call.resolve(ret);
    }
}
