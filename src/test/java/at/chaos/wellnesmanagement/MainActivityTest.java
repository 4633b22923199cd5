package at.chaos.wellnesmanagement;

import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowAlarmManager;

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
    }

    @Test
    public void launchPlansBackupFtpAndErpAndEachAlarmStartsItsService() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        put("pref_enable_backup", true);
        put("pref_enable_ftp_sync", true);
        put("pref_enable_automatic_ftp_sync", true);
        put("pref_enable_erp_sync", true);

        TestSupport.launch();

        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals("backup and FTP alarms both kept", 2, alarms.size());

        Set<String> started = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            alarm.operation.send();
            TestSupport.idle();
            Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
            started.add(service.getComponent().getClassName());
        }
        assertEquals(Set.of(AutomaticBackupService.class.getName(), FtpSyncService.class.getName()), started);

        List<WorkInfo> work = WorkManager.getInstance(context()).getWorkInfosForUniqueWork(ErpSchedule.WORK_NAME).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
