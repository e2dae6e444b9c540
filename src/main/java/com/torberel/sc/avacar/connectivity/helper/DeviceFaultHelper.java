/*
 * Maps Bluetooth devices and numeric vehicle warning or fault codes to application-level facts.
 * One method recognises a device family by its advertised name; the other turns a code into a
 * FaultEntity whose short and long texts come from the running application's string resources.
 */
package com.torberel.sc.avacar.connectivity.helper;

import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.obd.ObdParameters.WarningOrFaultId;
import com.torberel.sc.avacar.net.entity.FaultEntity;

public class DeviceFaultHelper {

    /**
     * Returns true only when the device and its name are non-null, the name is non-empty and it
     * begins with "DP_2_0"; a null device returns false instead of throwing.
     */
    public static boolean isDpDevice(BluetoothDevice device) {
        if(device!=null && device.getName()!=null && device.getName().length()!=0 && device.getName().startsWith("DP_2_0")) {
            return true;
        }
        return false;
    }
    
    /**
     * Compares the code against each WarningOrFaultId value in turn and builds an entity for the
     * first match; any code not listed returns null, so callers must handle null.
     */
    public static FaultEntity getFaultEntity(int code) {

		// Stays null unless one of the branches below matches.
		FaultEntity faultEntity = null;

		// Requires MyApplication.instance to be set before this is called, since its resources
		// supply every text.
		MyApplication myApplication = MyApplication.instance;
		// Strings are looked up on each call, so they follow the locale active at that moment.
		Resources resources         = myApplication.getResources();

		// last argument: 2 for car faults, 1 for advice warnings
		if (code == WarningOrFaultId.MF_ABSSYSTEM.getValue())
		{
			// Every branch passes false as the fourth argument; only the texts and the last
			// argument differ.
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_AbsSystem_short), resources.getString(R.string.MF_AbsSystem), false, 2);
		}
		else if (code == WarningOrFaultId.MF_AIRBAG.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_Airbag_short), resources.getString(R.string.MF_Airbag), false, 2);
		}
		else if (code == WarningOrFaultId.MF_ALTERNATORCHARGECONTROL.getValue())
		{
			// Although its constant begins with MF_, this code gets 1, like the brake booster and
			// braking-distance reducer codes below, so the prefix does not decide the last
			// argument.
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_AlternatorChargeControl_short), resources.getString(R.string.MF_AlternatorChargeControl), false, 1);
		}
		else if (code == WarningOrFaultId.MF_BRAKEBOOSTER.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_BrakeBooster_short), resources.getString(R.string.MF_BrakeBooster), false, 1);
		}
		else if (code == WarningOrFaultId.MF_BRAKINGDISTANCEREDUCER.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_BrakingDistanceReducer_short), resources.getString(R.string.MF_BrakingDistanceReducer), false, 1);
		}
		else if (code == WarningOrFaultId.MF_BULB.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_Bulb_short), resources.getString(R.string.MF_Bulb), false, 2);
		}
		else if (code == WarningOrFaultId.MF_DIESELPREHEAT.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_DieselPreHeat_short), resources.getString(R.string.MF_DieselPreHeat), false, 2);
		}
		else if (code == WarningOrFaultId.MF_ELECTRICTHROTTLE.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_ElectricThrottle_short), resources.getString(R.string.MF_ElectricThrottle), false, 2);
		}
		else if (code == WarningOrFaultId.MF_ESP.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_Esp_short), resources.getString(R.string.MF_Esp), false, 2);
		}
		else if (code == WarningOrFaultId.MF_EXHAUSTSYSTEM.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_ExhaustSystem_short), resources.getString(R.string.MF_ExhaustSystem), false, 2);
		}
		else if (code == WarningOrFaultId.MF_PARTICULATEFILTER.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.MF_ParticulateFilter_short), resources.getString(R.string.MF_ParticulateFilter), false, 2);
		}
		else if (code == WarningOrFaultId.WN_BRAKEFLUIDLEVEL.getValue())
		{
			// These three WN_ codes get 1, while engine oil level, tire pressure and worn brake
			// linings further down get 2.
			faultEntity = new FaultEntity(code, resources.getString(R.string.WN_BrakeFluidLevel_short), resources.getString(R.string.WN_BrakeFluidLevel), false, 1);
		}
		else if (code == WarningOrFaultId.WN_ENGINECOOLANTLEVEL.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.WN_EngineCoolantLevel_short), resources.getString(R.string.WN_EngineCoolantLevel), false, 1);
		}
		else if (code == WarningOrFaultId.WN_ENGINECOOLANTTEMPERATURE.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.WN_EngineCoolantTemperature_short), resources.getString(R.string.WN_EngineCoolantTemperature), false, 1);
		}
		else if (code == WarningOrFaultId.WN_ENGINEOILLEVEL.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.WN_EngineOilLevel_short), resources.getString(R.string.WN_EngineOilLevel), false, 2);
		}
		else if (code == WarningOrFaultId.WN_TIREPRESSURE.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.WN_TirePressure_short), resources.getString(R.string.WN_TirePressure), false, 2);
		}
		else if (code == WarningOrFaultId.WN_WORNBRAKELININGS.getValue())
		{
			faultEntity = new FaultEntity(code, resources.getString(R.string.WN_WornBrakeLinings_short), resources.getString(R.string.WN_WornBrakeLinings), false, 2);
		}
		// Returns a new object per call; nothing is cached between calls.
		return faultEntity;
	}
    
    

}
