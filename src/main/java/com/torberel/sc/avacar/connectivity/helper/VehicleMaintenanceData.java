/*
 * Supplies next-service distance, next-service time and odometer readings for the vehicle in the
 * current session. Each getter prefers the live value from ContinuousDataReader's signal map, but
 * only when VehicleManager's vehicle has the session VIN; otherwise it falls back to the stored
 * vehicle row for that VIN, and failing both it returns INVALID_VALUE.
 */
package com.torberel.sc.avacar.connectivity.helper;

import com.torberel.sc.avacar.connectivity.VehicleManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.obd.ObdParameters.OdometerSignal;
import com.torberel.sc.avacar.obd.ObdParameters.ServiceInterval;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;

public class VehicleMaintenanceData {
	
	/**
	 * Not final, so assigning it changes both the default returned by the getters and the value
	 * they compare stored fields against.
	 */
	public static int INVALID_VALUE = -1;
	
	public static double getNextServiceMileage() {
		double returnValue = INVALID_VALUE;
		// The signal map is keyed by the signal's id; the entry is null until that signal has been
		// received, which sends the method to the database path.
		ElementDataObject signalServiceInterval = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ServiceInterval.SELF.getValue());
		Vehicle vehicle = VehicleManager.instance.getVehicle();
		// Every part must hold for the live path: matching VIN, signal present, element present,
		// element has a value and the value is not exactly 0.0. A live 0.0 is treated as missing,
		// so with a live 0.0 and a stored 12000, the stored value is returned.
		if(vehicle!=null && vehicle.getVin().equals(SessionStore.getVin()) && signalServiceInterval!=null && signalServiceInterval.containsElement(ServiceInterval.NEXT_SERVICE_MILAGE.getValue()) && signalServiceInterval.getElement2(ServiceInterval.NEXT_SERVICE_MILAGE.getValue()).hasValue() && signalServiceInterval.getElementDouble(ServiceInterval.NEXT_SERVICE_MILAGE.getValue())!=0.0 )  {
			Logger.info("GET_DATA","getNextServiceMileage hasvalue");
			returnValue = Utils2.roundDouble( signalServiceInterval.getElementDouble(ServiceInterval.NEXT_SERVICE_MILAGE.getValue()), 1);
		} else {
			// The fallback looks up the session VIN even when VehicleManager has no vehicle, so a
			// stored value can still be returned while no vehicle is active.
			Vehicle vehicleFromDb = MyDBUtil.getInstance().getVehicleByVin(SessionStore.getVin());
			// Only the stored -1 counts as unset here; unlike the live path, a stored 0 is passed
			// through and returned.
			if(vehicleFromDb != null && vehicleFromDb.getNextServiceMileage() != INVALID_VALUE) {
				returnValue = Utils2.roundDouble(vehicleFromDb.getNextServiceMileage(), 1);
			}
		}
		return returnValue;
	}
	
	/**
	 * Same decision order as getNextServiceMileage, but reading the next-service-time element of
	 * the service-interval signal and the stored next-service time.
	 */
	public static double getNextServiceTime() {
		double returnValue = INVALID_VALUE;
		ElementDataObject signalServiceInterval = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ServiceInterval.SELF.getValue());
		Vehicle vehicle = VehicleManager.instance.getVehicle();
		if(vehicle!=null && vehicle.getVin().equals(SessionStore.getVin()) && signalServiceInterval!=null && signalServiceInterval.containsElement(ServiceInterval.NEXT_SERVICE_TIME.getValue()) && signalServiceInterval.getElement2(ServiceInterval.NEXT_SERVICE_TIME.getValue()).hasValue() && signalServiceInterval.getElementDouble(ServiceInterval.NEXT_SERVICE_TIME.getValue())!=0.0 )  {
			Logger.info("GET_DATA","getNextServiceTime hasvalue");
			returnValue = Utils2.roundDouble( signalServiceInterval.getElementDouble(ServiceInterval.NEXT_SERVICE_TIME.getValue()), 1);
		}  else {
			Vehicle vehicleFromDb = MyDBUtil.getInstance().getVehicleByVin(SessionStore.getVin());
			if(vehicleFromDb != null && vehicleFromDb.getNextServiceTime() != INVALID_VALUE) {
				returnValue = Utils2.roundDouble( vehicleFromDb.getNextServiceTime(), 1);
			}
		}
		return returnValue;
	}
	
	/**
	 * Same live-then-stored order, but the odometer is passed to Utils2.roundDouble with 0 instead
	 * of 1.
	 */
	public static double getOdometer() {
		double returnValue = INVALID_VALUE;
		ElementDataObject signalOdometer = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(OdometerSignal.SELF.getValue());
		Vehicle vehicle = VehicleManager.instance.getVehicle();		
		if( vehicle!=null && vehicle.getVin().equals(SessionStore.getVin()) && signalOdometer!=null && signalOdometer.containsElement(OdometerSignal.ODOMETER.getValue()) && signalOdometer.getElement2(OdometerSignal.ODOMETER.getValue()).hasValue() && signalOdometer.getElementDouble(OdometerSignal.ODOMETER.getValue())!=0.0 ) {
			Logger.info("GET_DATA","getOdometer hasvalue");
			returnValue = Utils2.roundDouble(signalOdometer.getElementDouble(OdometerSignal.ODOMETER.getValue()), 0);
		} else {
			Vehicle vehicleFromDb = MyDBUtil.getInstance().getVehicleByVin(SessionStore.getVin() );
			if(vehicleFromDb!=null && vehicleFromDb.getOdometer()!= INVALID_VALUE) {
				// Logged only on the fallback path, so the log shows when a stored odometer value
				// replaced a live reading.
				Logger.info("GET_DATA","getOdometer from db " + vehicleFromDb.getOdometer());
				returnValue =  Utils2.roundDouble(vehicleFromDb.getOdometer(), 0);
			}
		}
		return returnValue;
	}
}
