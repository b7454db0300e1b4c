package examples;

import androidx.fragment.app.FragmentActivity;

/**
 * Plays the host app's screen: an activity of the app that calls the SDK's public API.
 */
public class HostActivity extends FragmentActivity {
}
