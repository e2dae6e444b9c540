/*
 * Holds one vehicle's state as a plain mutable record: identity strings, odometer and fuel
 * readings with their own timestamps, service-interval figures, contact and card-visibility flags,
 * expiry counters, a photo as raw bytes and a partner Bluetooth device address. State enters
 * either through the no-argument constructor followed by setters or through the all-fields
 * constructor, and leaves through getters. There is no validation or derivation anywhere except
 * hasPartnerBTDevice. Several boolean fields are reachable through two getter spellings, and the
 * tyre flag also through two setters, all reading or writing the same field.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

public class Vehicle {

    /**
     * Gson maps this field to the JSON key "id"; being a boxed Long it can stay null until an id
     * is assigned, unlike the primitive fields below, which always hold a number.
     */
    @SerializedName("id")
    private Long id;

    /**
     * vin and model have no initializer, so on a no-argument instance their getters return null,
     * while name, licencePlate, modelName and favouriteServicePartnerId start as the empty string
     * and never return null unless a caller stores null.
     */
    private String vin;
    private String model;
    private String name = "";
    /**
     * Timestamps here are longs that default to -1L, and readings are doubles that default to
     * -1.0, so a freshly built instance reports -1 for each until a setter or the full constructor
     * supplies a value.
     */
    private long lastConnectionTimestamp = -1L;
    private String licencePlate = "";
    private String modelName = "";
    /**
     * Each reading is followed by its own timestamp field, and their setters are independent, so
     * updating a reading leaves its timestamp unchanged unless the caller also sets it.
     */
    private double odometer = -1.0;
    private long odometerTimestamp = -1L;
    private double fuelValue = -1.0;
    private long fuelTimestamp = -1L;
    private long initialRegistrationDate = -1L;
    private long checkDate = -1L;
    /**
     * Integer.MIN_VALUE is widened to double here, so the default is exactly -2147483648.0 rather
     * than the -1.0 used by the other doubles; a check for -1.0 does not recognise an unset value
     * in this field.
     */
    private double oilChangeDays = Integer.MIN_VALUE;
    private long maxServiceDaysTimestamp = -1L;
    /**
     * Same -2147483648.0 default as oilChangeDays, for the same reason, so both oil-change fields
     * need their own unset test.
     */
    private double oilChangeKilometers = Integer.MIN_VALUE;
    private long maxServiceKilometerTimestamp = -1L;
    private double daysSinceService = -1.0;
    private long daysSinceServiceTimestamp = -1L;
    private double milageSinceService = -1.0;
    private long kilometerSinceServiceTimestamp = -1L;
    private long oilChangeDaysTimestamp = -1L;
    private long oilChangeKilometerTimestamp = -1L;
    private double averageFuelConsumption = -1.0;
    private long averageFuelConsumptionTimestamp = -1L;
    private String favouriteServicePartnerId = "";
    /**
     * Defaults to null; the array is stored and handed back as the same reference, never copied.
     */
    private byte[] carPhoto;
    /**
     * The boolean flags start false and the two expiry counters below start at 0, so a new
     * instance reports nothing contacted, nothing hidden and no expiries.
     */
    private boolean servicePartnerForOilContacted = false;
    private boolean servicePartnerForServiceContacted = false;
    private boolean isTireContacted = false;
    private boolean hideTireCard = false;
    private int counterForOilExpired = 0;
    private int counterForServiceExpired = 0;
    private double timeSinceLastTimeBasedService = -1.0;
    private double mileageSinceLasteMileageBasedService = -1.0;
    private double maxDaysToNextService = -1.0;
    private double maxMilageToNextService = -1.0;
    private double nextServiceTime = -1.0;
    private double nextServiceMileage = -1.0;
    /**
     * Unlike the other double readings this starts at 0.0, so an unset value reads as zero
     * distance rather than as the -1.0 marker.
     */
    private double distanceSinceLastFuelUpdate = 0.0;
    /**
     * An int with a -1 default, the only integer field here that starts negative.
     */
    private int mileageResolution = -1;
    private double voltage = -1.0;
    private boolean automaticServiceLeadInspection = false;
    private boolean automaticServiceLeadOil = false;
    /**
     * Left null by default; hasPartnerBTDevice treats null and the empty string the same way.
     */
    private String partnerBTDeviceMacAddress;

    /**
     * Leaves every field at its declared initializer; super() just runs Object's constructor.
     */
    public Vehicle() {
        super();
    }

    /**
     * Parameters follow field declaration order positionally and each one overwrites its field, so
     * passing null for name or licencePlate replaces the empty-string default with null. Because
     * long arguments widen silently into double parameters, a timestamp placed in a neighbouring
     * reading slot still compiles.
     */
    public Vehicle(Long id, String vin, String model, String name, long lastConnectionTimestamp, String licencePlate, String modelName, double odometer, long odometerTimestamp, double fuelValue, long fuelTimestamp, long initialRegistrationDate, long checkDate, double oilChangeDays, long maxServiceDaysTimestamp, double oilChangeKilometers, long maxServiceKilometerTimestamp, double daysSinceService, long daysSinceServiceTimestamp, double milageSinceService, long kilometerSinceServiceTimestamp, long oilChangeDaysTimestamp, long oilChangeKilometerTimestamp, double averageFuelConsumption, long averageFuelConsumptionTimestamp, String favouriteServicePartnerId, byte[] carPhoto, boolean servicePartnerForOilContacted, boolean servicePartnerForServiceContacted, boolean isTireContacted, boolean hideTireCard, int counterForOilExpired, int counterForServiceExpired, double timeSinceLastTimeBasedService, double mileageSinceLasteMileageBasedService, double maxDaysToNextService, double maxMilageToNextService, double nextServiceTime, double nextServiceMileage, double distanceSinceLastFuelUpdate, int mileageResolution, double voltage, boolean automaticServiceLeadInspection, boolean automaticServiceLeadOil, String partnerBTDeviceMacAddress) {
        this.id = id;
        this.vin = vin;
        this.model = model;
        this.name = name;
        this.lastConnectionTimestamp = lastConnectionTimestamp;
        this.licencePlate = licencePlate;
        this.modelName = modelName;
        this.odometer = odometer;
        this.odometerTimestamp = odometerTimestamp;
        this.fuelValue = fuelValue;
        this.fuelTimestamp = fuelTimestamp;
        this.initialRegistrationDate = initialRegistrationDate;
        this.checkDate = checkDate;
        this.oilChangeDays = oilChangeDays;
        this.maxServiceDaysTimestamp = maxServiceDaysTimestamp;
        this.oilChangeKilometers = oilChangeKilometers;
        this.maxServiceKilometerTimestamp = maxServiceKilometerTimestamp;
        this.daysSinceService = daysSinceService;
        this.daysSinceServiceTimestamp = daysSinceServiceTimestamp;
        this.milageSinceService = milageSinceService;
        this.kilometerSinceServiceTimestamp = kilometerSinceServiceTimestamp;
        this.oilChangeDaysTimestamp = oilChangeDaysTimestamp;
        this.oilChangeKilometerTimestamp = oilChangeKilometerTimestamp;
        this.averageFuelConsumption = averageFuelConsumption;
        this.averageFuelConsumptionTimestamp = averageFuelConsumptionTimestamp;
        this.favouriteServicePartnerId = favouriteServicePartnerId;
        // Keeps the caller's array reference, so later writes by the caller into that array show
        // up through getCarPhoto.
        this.carPhoto = carPhoto;
        this.servicePartnerForOilContacted = servicePartnerForOilContacted;
        this.servicePartnerForServiceContacted = servicePartnerForServiceContacted;
        this.isTireContacted = isTireContacted;
        this.hideTireCard = hideTireCard;
        this.counterForOilExpired = counterForOilExpired;
        this.counterForServiceExpired = counterForServiceExpired;
        this.timeSinceLastTimeBasedService = timeSinceLastTimeBasedService;
        this.mileageSinceLasteMileageBasedService = mileageSinceLasteMileageBasedService;
        this.maxDaysToNextService = maxDaysToNextService;
        this.maxMilageToNextService = maxMilageToNextService;
        this.nextServiceTime = nextServiceTime;
        this.nextServiceMileage = nextServiceMileage;
        this.distanceSinceLastFuelUpdate = distanceSinceLastFuelUpdate;
        this.mileageResolution = mileageResolution;
        this.voltage = voltage;
        this.automaticServiceLeadInspection = automaticServiceLeadInspection;
        this.automaticServiceLeadOil = automaticServiceLeadOil;
        this.partnerBTDeviceMacAddress = partnerBTDeviceMacAddress;
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which puts the id back into its unassigned state.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastConnectionTimestamp() {
        return lastConnectionTimestamp;
    }

    public void setLastConnectionTimestamp(long lastConnectionTimestamp) {
        this.lastConnectionTimestamp = lastConnectionTimestamp;
    }

    public String getLicencePlate() {
        return licencePlate;
    }

    public void setLicencePlate(String licencePlate) {
        this.licencePlate = licencePlate;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns -1.0 on an instance built without a value, the same marker as the other readings.
     */
    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public long getOdometerTimestamp() {
        return odometerTimestamp;
    }

    public void setOdometerTimestamp(long odometerTimestamp) {
        this.odometerTimestamp = odometerTimestamp;
    }

    public double getFuelValue() {
        return fuelValue;
    }

    public void setFuelValue(double fuelValue) {
        this.fuelValue = fuelValue;
    }

    public long getFuelTimestamp() {
        return fuelTimestamp;
    }

    public void setFuelTimestamp(long fuelTimestamp) {
        this.fuelTimestamp = fuelTimestamp;
    }

    public long getInitialRegistrationDate() {
        return initialRegistrationDate;
    }

    public void setInitialRegistrationDate(long initialRegistrationDate) {
        this.initialRegistrationDate = initialRegistrationDate;
    }

    public long getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(long checkDate) {
        this.checkDate = checkDate;
    }

    public double getOilChangeDays() {
        return oilChangeDays;
    }

    public void setOilChangeDays(double oilChangeDays) {
        this.oilChangeDays = oilChangeDays;
    }

    public long getMaxServiceDaysTimestamp() {
        return maxServiceDaysTimestamp;
    }

    public void setMaxServiceDaysTimestamp(long maxServiceDaysTimestamp) {
        this.maxServiceDaysTimestamp = maxServiceDaysTimestamp;
    }

    public double getOilChangeKilometers() {
        return oilChangeKilometers;
    }

    public void setOilChangeKilometers(double oilChangeKilometers) {
        this.oilChangeKilometers = oilChangeKilometers;
    }

    public long getMaxServiceKilometerTimestamp() {
        return maxServiceKilometerTimestamp;
    }

    public void setMaxServiceKilometerTimestamp(long maxServiceKilometerTimestamp) {
        this.maxServiceKilometerTimestamp = maxServiceKilometerTimestamp;
    }

    public double getDaysSinceService() {
        return daysSinceService;
    }

    public void setDaysSinceService(double daysSinceService) {
        this.daysSinceService = daysSinceService;
    }

    public long getDaysSinceServiceTimestamp() {
        return daysSinceServiceTimestamp;
    }

    public void setDaysSinceServiceTimestamp(long daysSinceServiceTimestamp) {
        this.daysSinceServiceTimestamp = daysSinceServiceTimestamp;
    }

    public double getMilageSinceService() {
        return milageSinceService;
    }

    public void setMilageSinceService(double milageSinceService) {
        this.milageSinceService = milageSinceService;
    }

    public long getKilometerSinceServiceTimestamp() {
        return kilometerSinceServiceTimestamp;
    }

    public void setKilometerSinceServiceTimestamp(long kilometerSinceServiceTimestamp) {
        this.kilometerSinceServiceTimestamp = kilometerSinceServiceTimestamp;
    }

    public long getOilChangeDaysTimestamp() {
        return oilChangeDaysTimestamp;
    }

    public void setOilChangeDaysTimestamp(long oilChangeDaysTimestamp) {
        this.oilChangeDaysTimestamp = oilChangeDaysTimestamp;
    }

    public long getOilChangeKilometerTimestamp() {
        return oilChangeKilometerTimestamp;
    }

    public void setOilChangeKilometerTimestamp(long oilChangeKilometerTimestamp) {
        this.oilChangeKilometerTimestamp = oilChangeKilometerTimestamp;
    }

    public double getAverageFuelConsumption() {
        return averageFuelConsumption;
    }

    public void setAverageFuelConsumption(double averageFuelConsumption) {
        this.averageFuelConsumption = averageFuelConsumption;
    }

    public long getAverageFuelConsumptionTimestamp() {
        return averageFuelConsumptionTimestamp;
    }

    public void setAverageFuelConsumptionTimestamp(long averageFuelConsumptionTimestamp) {
        this.averageFuelConsumptionTimestamp = averageFuelConsumptionTimestamp;
    }

    public String getFavouriteServicePartnerId() {
        return favouriteServicePartnerId;
    }

    public void setFavouriteServicePartnerId(String favouriteServicePartnerId) {
        this.favouriteServicePartnerId = favouriteServicePartnerId;
    }

    /**
     * Returns the stored array itself; writing into it changes this vehicle's photo without any
     * setter call.
     */
    public byte[] getCarPhoto() {
        return carPhoto;
    }

    public void setCarPhoto(byte[] carPhoto) {
        this.carPhoto = carPhoto;
    }

    public boolean isServicePartnerForOilContacted() {
        return servicePartnerForOilContacted;
    }

    public void setServicePartnerForOilContacted(boolean servicePartnerForOilContacted) {
        this.servicePartnerForOilContacted = servicePartnerForOilContacted;
    }

    public boolean isServicePartnerForServiceContacted() {
        return servicePartnerForServiceContacted;
    }

    public void setServicePartnerForServiceContacted(boolean servicePartnerForServiceContacted) {
        this.servicePartnerForServiceContacted = servicePartnerForServiceContacted;
    }

    /**
     * Reads the field named isTireContacted, the same one returned by getIsTireContacted.
     */
    public boolean isTireContacted() {
        return isTireContacted;
    }

    /**
     * The assignment needs no this. prefix because the parameter name differs from the field;
     * setIsTireContacted writes the same field.
     */
    public void setTireContacted(boolean tireContacted) {
        isTireContacted = tireContacted;
    }

    public boolean isHideTireCard() {
        return hideTireCard;
    }

    public void setHideTireCard(boolean hideTireCard) {
        this.hideTireCard = hideTireCard;
    }

    public int getCounterForOilExpired() {
        return counterForOilExpired;
    }

    public void setCounterForOilExpired(int counterForOilExpired) {
        this.counterForOilExpired = counterForOilExpired;
    }

    public int getCounterForServiceExpired() {
        return counterForServiceExpired;
    }

    public void setCounterForServiceExpired(int counterForServiceExpired) {
        this.counterForServiceExpired = counterForServiceExpired;
    }

    public double getTimeSinceLastTimeBasedService() {
        return timeSinceLastTimeBasedService;
    }

    public void setTimeSinceLastTimeBasedService(double timeSinceLastTimeBasedService) {
        this.timeSinceLastTimeBasedService = timeSinceLastTimeBasedService;
    }

    public double getMileageSinceLasteMileageBasedService() {
        return mileageSinceLasteMileageBasedService;
    }

    public void setMileageSinceLasteMileageBasedService(double mileageSinceLasteMileageBasedService) {
        this.mileageSinceLasteMileageBasedService = mileageSinceLasteMileageBasedService;
    }

    public double getMaxDaysToNextService() {
        return maxDaysToNextService;
    }

    public void setMaxDaysToNextService(double maxDaysToNextService) {
        this.maxDaysToNextService = maxDaysToNextService;
    }

    public double getMaxMilageToNextService() {
        return maxMilageToNextService;
    }

    public void setMaxMilageToNextService(double maxMilageToNextService) {
        this.maxMilageToNextService = maxMilageToNextService;
    }

    public double getDistanceSinceLastFuelUpdate() {
        return distanceSinceLastFuelUpdate;
    }

    public void setDistanceSinceLastFuelUpdate(double distanceSinceLastFuelUpdate) {
        this.distanceSinceLastFuelUpdate = distanceSinceLastFuelUpdate;
    }

    public int getMileageResolution() {
        return mileageResolution;
    }

    public void setMileageResolution(int mileageResolution) {
        this.mileageResolution = mileageResolution;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public boolean isAutomaticServiceLeadInspection() {
        return automaticServiceLeadInspection;
    }

    public void setAutomaticServiceLeadInspection(boolean automaticServiceLeadInspection) {
        this.automaticServiceLeadInspection = automaticServiceLeadInspection;
    }

    public boolean isAutomaticServiceLeadOil() {
        return automaticServiceLeadOil;
    }

    public void setAutomaticServiceLeadOil(boolean automaticServiceLeadOil) {
        this.automaticServiceLeadOil = automaticServiceLeadOil;
    }

    public String getPartnerBTDeviceMacAddress() {
        return partnerBTDeviceMacAddress;
    }

    public void setPartnerBTDeviceMacAddress(String partnerBTDeviceMacAddress) {
        this.partnerBTDeviceMacAddress = partnerBTDeviceMacAddress;
    }

    /**
     * True only for a non-null, non-empty address: null gives false, "" gives false, and " " gives
     * true because blanks are not trimmed.
     */
    public boolean hasPartnerBTDevice() {
        return partnerBTDeviceMacAddress != null && !partnerBTDeviceMacAddress.isEmpty();
    }
    
    /**
     * Duplicate spelling of isServicePartnerForOilContacted; both read the same field, so either
     * can be used interchangeably.
     */
    public boolean getServicePartnerForOilContacted()
    {
        return this.servicePartnerForOilContacted;
    }
    
    /**
     * Duplicate spelling of isServicePartnerForServiceContacted over the same field.
     */
    public boolean getServicePartnerForServiceContacted()
    {
        return this.servicePartnerForServiceContacted;
    }

    /**
     * Same field as isTireContacted(), so the two getters always agree.
     */
    public boolean getIsTireContacted() { return this.isTireContacted; }
    /**
     * Second setter for the tyre flag; it and setTireContacted overwrite each other, and the last
     * call wins.
     */
    public void setIsTireContacted(boolean isContacted) { this.isTireContacted=isContacted; }
    /**
     * Same field as isHideTireCard; there is one setter, setHideTireCard, for both getters.
     */
    public boolean getHideTireCard() { return this.hideTireCard; }
    /**
     * Mirrors isAutomaticServiceLeadInspection over the same field.
     */
    public boolean getAutomaticServiceLeadInspection() { return this.automaticServiceLeadInspection; }
    /**
     * Mirrors isAutomaticServiceLeadOil over the same field.
     */
    public boolean getAutomaticServiceLeadOil() { return this.automaticServiceLeadOil; }

    /**
     * Returns the -1.0 default until setNextServiceTime or the full constructor supplies a value.
     */
    public double getNextServiceTime() {
        return nextServiceTime;
    }

    public void setNextServiceTime(double nextServiceTime) {
        this.nextServiceTime = nextServiceTime;
    }

    /**
     * Same -1.0 default as nextServiceTime, and set independently of it.
     */
    public double getNextServiceMileage() {
        return nextServiceMileage;
    }

    public void setNextServiceMileage(double nextServiceMileage) {
        this.nextServiceMileage = nextServiceMileage;
    }
}
