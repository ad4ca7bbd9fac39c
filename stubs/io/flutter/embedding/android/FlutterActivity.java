// Stand-in for Flutter's FlutterActivity: creates the engine, lets the app configure it and
// destroys it with the activity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class FlutterActivity extends Activity {
    public a_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new a_2(this);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(a_2 flutterEngine) {
    }

    @Override
    protected void onDestroy() {
        engine.destroy();
        super.onDestroy();
    }
}
