package com.allevia.support;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.best.free.ringtones.R;

/**
 * The About screen, opened from the drawer's About item: the app's name, its version and the
 * contact address. Back returns to Main.
 */
public class MoreOptionsAndInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);

        ((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version)).setText("Version " + versionName());
        ((TextView) findViewById(R.id.about_contact)).setText(HelperClass.contactEmail);
    }

    /**
     * The installed version name, or "unknown" when the package manager has none.
     */
    private String versionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name != null ? name : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
