/*
 * Launcher activity: once the base FlutterActivity is created, it registers eight plugins, each
 * through a registrar keyed by that plugin's fully qualified class name. Registration runs on
 * every onCreate, so a recreated activity registers its plugins again. The console test relies on
 * this: the channels it calls exist only after these lines have run.
 */
package com.selnozo.timeduck;

import android.os.Bundle;

import com.minerio.idcamerason.pg_albums.AlbumsPlugin;
import com.minerio.idcamerason.pg_image_picker.ImagePickerPlugin;
import com.minerio.idcamerason.pg_pay.PayPlugin;
import com.minerio.idcamerason.pg_stats.PgStatsPlugin;
import com.minerio.idcamerason.pguniversaldetector.UniversalDetectorPlugin;
import com.renbenix.pg_image_editor.PgImageEditor;
import com.renbenix.pg_unity_view.PgUnityViewPlugin;

import io.flutter.app.FlutterActivity;

import renbenix.com.pg_common_params.PgCommonParamsPlugin;

/** The launcher activity: registers the app's eight plugins, each under its class name. */
public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called first so the base activity is set up before registrarFor is used.
        super.onCreate(savedInstanceState);
        PayPlugin.registerWith(registrarFor("com.minerio.idcamerason.pg_pay.PayPlugin"));
        ImagePickerPlugin.registerWith(registrarFor("com.minerio.idcamerason.pg_image_picker.ImagePickerPlugin"));
        AlbumsPlugin.registerWith(registrarFor("com.minerio.idcamerason.pg_albums.AlbumsPlugin"));
        PgStatsPlugin.registerWith(registrarFor("com.minerio.idcamerason.pg_stats.PgStatsPlugin"));
        UniversalDetectorPlugin.registerWith(registrarFor("com.minerio.idcamerason.pguniversaldetector.UniversalDetectorPlugin"));
        PgCommonParamsPlugin.registerWith(registrarFor("renbenix.com.pg_common_params.PgCommonParamsPlugin"));
        PgImageEditor.registerWith(registrarFor("com.renbenix.pg_image_editor.PgImageEditor"));
        // This plugin's entry point is register, not registerWith like the others.
        PgUnityViewPlugin.register(registrarFor("com.renbenix.pg_unity_view.PgUnityViewPlugin"));
    }
}
