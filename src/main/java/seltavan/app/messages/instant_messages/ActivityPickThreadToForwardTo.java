package seltavan.app.messages.instant_messages;

import android.os.Bundle;
import android.view.MenuItem;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;

/**
 * Lists the threads a message can be forwarded to. The extras it is started with (the message and
 * its thread) stay on its intent, where FragmentPickThreadToForwardTo reads them when a thread is
 * picked.
 */
public class ActivityPickThreadToForwardTo extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_thread_to_forward_to);
        setSupportActionBar(findViewById(R.id.toolbar_main_ui));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.pick_thread_to_forward_to_HEADING);
        // The fragment manager restores the list itself after a configuration change.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pick_thread_to_forward_to_container, new FragmentPickThreadToForwardTo())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
