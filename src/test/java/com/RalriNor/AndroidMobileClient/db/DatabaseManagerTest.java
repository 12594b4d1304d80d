package com.RalriNor.AndroidMobileClient.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModification;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled databases (assets made from src/main/sql) installed as the splash installs them, then
 * the user store and the catalog driven through DatabaseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private RalriNorApp app;
    private DatabaseManager dbm;

    @Before
    public void installBundledDatabases() throws Exception {
        app = AppTestSupport.installDatabases();
        dbm = DatabaseManager.getInstance(app);
    }

    @Test
    public void userCarEventsReminderAndRegulationAreStoredAndReadBack() {
        // the bundled user DB already holds every migration step, so the splash's update does nothing
        assertEquals("66", dbm.getProperty("db_version"));
        assertFalse(DatabaseUpdateManager.isNeedUpdateDatabase(dbm, 66));

        DNProfileUser user = new DNProfileUser();
        user.setServerId(7);
        user.setUserName("Alex");
        user.setEmail("alex@example.com");
        dbm.addOnlyNewUser(user);

        DNCar car = new DNCar();
        car.setUserId(7);
        car.setCarId(101);
        car.setMarkId(1);
        car.setModelId(1);
        car.setCatalogCarId(2);
        car.setCurrencyId(1);
        car.setCarRun(50000);
        dbm.addCar(car);

        DNEvent refuel = event(DatabaseManager.ACTION_TYPE_FUELLING, 50100);
        refuel.setFuellingTypeId(6);
        refuel.setFuellingLitersAmount(40.5);
        refuel.setFuellingIsFullTank(true);
        int refuelId = dbm.addEvent(refuel, false);

        DNEvent repair = event(DatabaseManager.ACTION_TYPE_REPAIR, 50200);
        DNRepair pads = new DNRepair();
        pads.setRepairDetailId(4);
        pads.setRepairDetailTitle("Brake pads");
        pads.setRepairDetailPrice(120.0);
        ArrayList<DNRepair> repairs = new ArrayList<>();
        repairs.add(pads);
        repair.setDNRepairs(repairs);
        int repairId = dbm.addEvent(repair, false);

        DNEvent other = event(DatabaseManager.ACTION_TYPE_OTHER, 50300);
        other.setEventTypeId(5);
        other.setEventTypeTitle("Car wash");
        int otherId = dbm.addEvent(other, false);

        DNReminder reminder = new DNReminder();
        reminder.setCarId(101);
        reminder.setReminderTitle("Change oil");
        reminder.setRemindRun(60000);
        int reminderId = dbm.addReminder(reminder);

        DNRegulation regulation = new DNRegulation();
        regulation.setCarId(101);
        regulation.setActionTypeId(1);
        regulation.setOptionId(1);
        regulation.setOptionTitle("Engine oil");
        regulation.setFrequencyRun(10000);
        regulation.setFrequencyDate("12");
        dbm.addRegulation(regulation);

        DNProfileUser stored = dbm.getCurrentProfileUser();
        assertEquals("Alex", stored.getUserName());
        assertEquals(7, stored.getUserId());
        assertEquals(1, stored.getDNCars().size());

        DNCar storedCar = dbm.getCarByCarId(101, 0);
        assertEquals("Toyota Corolla", storedCar.getCarName());
        assertEquals("RUB", storedCar.getCurrency().getName());
        assertEquals(3, storedCar.getDNEvents().size());
        assertEquals(1, storedCar.getReminders().size());
        assertEquals(1, storedCar.getActionsTO().size());

        DNEvent storedRefuel = dbm.getEventByLocalId(refuelId);
        assertEquals(40.5, storedRefuel.getFuellingLitersAmount(), 0.001);
        assertTrue(storedRefuel.isFuellingIsFullTank());
        assertEquals("Petrol 95", dbm.getFuelTypeNameForHistory(storedRefuel.getFuellingTypeId()));
        DNEvent storedRepair = dbm.getEventByLocalId(repairId);
        assertEquals(1, storedRepair.getDNRepairs().size());
        assertEquals("Brake pads", storedRepair.getDNRepairs().get(0).getRepairDetailTitle());
        assertEquals(120.0, storedRepair.getDNRepairs().get(0).getRepairDetailPrice(), 0.001);
        assertEquals("Car wash", dbm.getEventByLocalId(otherId).getEventTypeTitle());
        // events not yet sent keep action_id 0 (the column's default), which the sync looks for
        assertTrue(dbm.ifNonSyncEventsExist());

        assertEquals("Change oil", dbm.getReminderByLocalId(reminderId).getReminderTitle());
        DNRegulation storedRegulation = dbm.getRegulationByOptionAndActionTypeId(1, 1, 101);
        assertEquals(10000, storedRegulation.getFrequencyRun());
        assertEquals(50300, dbm.getMaxRunFormEventsOrRegulations(101));
        assertTrue(dbm.ifNonSyncEntitysExist());
    }

    @Test
    public void aCarSyncedAgainIsUpdatedNotStoredTwice() {
        DNCar car = new DNCar();
        car.setUserId(7);
        car.setCarId(101);
        car.setCarRun(50000);
        int localId = (int) dbm.addCar(car);

        DNCar again = new DNCar();
        again.setUserId(7);
        again.setCarId(101);
        again.setCarRun(51000);
        assertEquals(localId, dbm.addCar(again));

        assertEquals(1, dbm.getAllCarsByUserId(7).size());
        assertEquals(51000, dbm.getCarByLocalId(localId).getCarRun());
    }

    @Test
    public void catalogLookUpsReadTheStaticDatabase() {
        assertNotNull(dbm.getStaticDB());
        assertEquals("Ford", dbm.getMarksList().get(0).getName());
        assertEquals("Camry", dbm.getModelListById(1).get(0).getName());
        List<DNCarModification> modifications = dbm.getModificationsListByIdAndYearOfRelease(1, 2015);
        assertEquals(2, modifications.size());
        DNCarModification modification = dbm.getModificationByCatalogCarId(2);
        assertEquals("XI", modification.getGenerationName());
        assertEquals("Sedan", modification.getBodyTypeName());
        assertEquals("1.6 AT", modification.getModificationName());
        assertEquals("Toyota", dbm.getCarMarkByModelId(2).getName());
        assertEquals("Car wash", dbm.getEventTypeById(5).getName());
        assertEquals("Brakes", dbm.getNodes().get(0).getNode());
        assertEquals("Brake fluid", dbm.getRepairDetailsByNodeId(2).get(0).getName());
        assertEquals(10, dbm.getFuelTypesList().size());
        assertEquals("Robotized", dbm.getTransmissionById(7).getName());
    }

    private static DNEvent event(int actionTypeId, int run) {
        DNEvent e = new DNEvent();
        e.setCarId(101);
        e.setActionTypeId(actionTypeId);
        e.setActionRun(run);
        e.setActionDate(1700000000L + run);
        e.setActionTitle("event " + actionTypeId);
        e.setMethod(1);
        return e;
    }
}
