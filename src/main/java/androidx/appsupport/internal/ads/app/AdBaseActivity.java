package androidx.appsupport.internal.ads.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the ad activity chain: an AppCompatActivity, so the layer can use the support fragment
 * manager (loading dialog) and the screens their action bar.
 */
public class AdBaseActivity extends AppCompatActivity {
}
