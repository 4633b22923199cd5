/*
 * Robolectric tests of what MainActivity does when launched, each starting from a freshly reset
 * DatabaseService. The first test checks the bottom navigation, the start screen and title, and
 * that permission prompts come one after another; it denies each prompt and compares what was
 * asked with the permissions still missing. The second test enables backup, FTP and ERP sync
 * before launch. It then fires every scheduled alarm, collects the services they start, and checks
 * that the ERP work is enqueued in WorkManager.
 */
package at.chaos.wellnesmanagement;

import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import at.chaos.wellnesmanagement.erp.ErpSchedule;
import at.chaos.wellnesmanagement.ui.create_invoice.CreateInvoiceFragment;
import at.chaos.wellnesmanagement.utility.scheduled_services.backup.AutomaticBackupService;
import at.chaos.wellnesmanagement.utility.scheduled_services.ftp.FtpSyncService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
    }

    @Test
    public void opensOnTheCreateInvoiceScreenWithFourTabs() {
        MainActivity activity = TestSupport.launch();

        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals(4, navigation.getMenu().size());
        assertEquals(R.id.navigation_create_invoice, navigation.getSelectedItemId());
        assertTrue(TestSupport.current(activity) instanceof CreateInvoiceFragment);
        assertEquals(context().getString(R.string.title_create_invoice), activity.getSupportActionBar().getTitle());

        // One permission request at a time: each is shown once the last is answered
        List<String> asked = new ArrayList<>();
        // Drains the started-for-result queue; a new request appears only after receiveResult
        // answers the previous one, so the loop ends once no further prompt follows.
        for (ShadowActivity.IntentForResult request; (request = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            asked.addAll(List.of(names));
            // The reply carries the permission-request extras with a denial, so the activity moves
            // on to its next request.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        }
        List<String> missing = new ArrayList<>(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS));
        // Permissions already granted are not expected to be asked for, so they are dropped;
        // assertEquals on lists also checks that the prompts came in this order.
        missing.removeIf(permission -> activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        assertEquals(missing, asked);
    }

    @Test
    public void launchPlansBackupFtpAndErpAndEachAlarmStartsItsService() throws Exception {
        // Set before launch, so the shadow reports exact alarms as allowed when the activity
        // schedules them.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Preferences are written before launch so they are already stored when the activity sets
        // up its schedules.
        put("pref_enable_backup", true);
        put("pref_enable_ftp_sync", true);
        put("pref_enable_automatic_ftp_sync", true);
        put("pref_enable_erp_sync", true);

        TestSupport.launch();

        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // ERP sync is not among the alarms; it is checked as WorkManager work at the end.
        assertEquals("backup and FTP alarms both kept", 2, alarms.size());

        Set<String> started = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // send fires the alarm's PendingIntent, and idle lets the main looper deliver it
            // before the started service is read.
            alarm.operation.send();
            TestSupport.idle();
            // getNextStartedService consumes one intent per pass, and the results are collected in
            // a set, so the order of the alarms does not matter.
            Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
            started.add(service.getComponent().getClassName());
        }
        assertEquals(Set.of(AutomaticBackupService.class.getName(), FtpSyncService.class.getName()), started);

        // get() blocks on the future; launch set up the synchronous executor, so the work state is
        // already recorded.
        List<WorkInfo> work = WorkManager.getInstance(context()).getWorkInfosForUniqueWork(ErpSchedule.WORK_NAME).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
