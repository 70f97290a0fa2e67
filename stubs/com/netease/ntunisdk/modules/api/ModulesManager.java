package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the UniSDK modules framework (the host that loads modules such as deviceInfo and
 * permission and hands them lifecycle events). It is not rebuilt: this plain pass-through keeps the
 * members the module code calls. extendFunc hands the JSON to the module registered under that
 * name (the game or a test registers it); an unknown module answers "".
 */
public class ModulesManager {
    private static final String TAG = "ModulesManager";
    private static final ModulesManager INST = new ModulesManager();

    /** A module as the framework sees it: it takes a request JSON and answers a string. */
    public interface Module {
        String extendFunc(String source, String json);
    }

    private final Map<String, Module> modules = new ConcurrentHashMap<>();

    public static ModulesManager getInst() {
        return INST;
    }

    public void init(Context context) {
    }

    public void registerModule(String moduleName, Module module) {
        if (module == null) {
            modules.remove(moduleName);
        } else {
            modules.put(moduleName, module);
        }
    }

    public String extendFunc(String source, String moduleName, String json) {
        Log.d(TAG, "extendFunc " + source + " -> " + moduleName + ": " + json);
        Module module = modules.get(moduleName);
        return module == null ? "" : module.extendFunc(source, json);
    }

    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
