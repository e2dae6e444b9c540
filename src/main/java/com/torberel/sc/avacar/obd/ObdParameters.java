/*
 * Gathers fixed integer ids for vehicle signals into nested enums, one for each signal family,
 * from warnings and faults through fuel, odometer and display page. Each enum begins with a SELF
 * constant followed by its signal constants. Every constant stores its id through the constructor
 * and returns it from getValue.
 */
package com.torberel.sc.avacar.obd;

public class ObdParameters {
    /**
     * 警告与故障信号ID
     *
     */
    public enum WarningOrFaultId {

        /**
         * No two constants in this enum share an id, and declaration order does not follow id
         * order, so ids must come from getValue, not ordinal().
         */
        SELF(0x0B),
        MF_ABSSYSTEM(0x10002), // 制动压力调节器故障
        MF_AIRBAG(0x10007), // 安全气囊故障
        MF_ALTERNATORCHARGECONTROL(0x10005), // 发电机故障
        WN_BRAKEFLUIDLEVEL(0x1001E), // 制动液液位低
        MF_BRAKINGDISTANCEREDUCER(0x90001), // EBD系统故障
        MF_BULB(0x10011), // 灯泡故障信号
        MF_ELECTRICTHROTTLE(0x10014), // 电子节气门故障
        MF_EXHAUSTSYSTEM(0x10004), // 排气系统故障
        MF_PARTICULATEFILTER(0x90000), // 颗粒过滤器故障
        WN_ENGINECOOLANTLEVEL(0x1001F), // 发动机冷却液液位低
        WN_ENGINECOOLANTTEMPERATURE(0x10008), // 发动机冷却液温度过高
        WN_ENGINEOILLEVEL(0x40004), // 发动机机油液位过低（数字读数）
        MF_ESP(0x10010), // 车辆稳定系统故障
        MF_DIESELPREHEAT(0x1001A), // 柴油预热系统故障
        WN_WORNBRAKELININGS(0x10000), // 制动磨损过度
        WN_TIREPRESSURE(0x10003), // 轮胎气压过低
        MF_BRAKEBOOSTER(0x90007), // 主动制动助力装置故障
        MF_SEATBELT(0x9000F), // 无安全带保护故障
        ;

        /**
         * Set only by the constructor and never reassigned, so a constant's id stays fixed at
         * runtime.
         */
        private int value;

        WarningOrFaultId(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CoolantWarningType {

        /**
         * Holds a single signal id beside SELF.
         */
        SELF(0x10), COOLANTTEMPERATURE(0x40001);

        private int value;

        CoolantWarningType(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ServiceAlertType {

        /**
         * Besides SELF, there is one id for the day-based alert and one for the mileage-based
         * alert, with names used as spelled.
         */
        SELF(0x09), EXCEEDED_DAYS(0x7000D), EXCEEDE_DMILAGE(0x7000C);

        private int value;

        ServiceAlertType(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VehicleIdentifier {

        /**
         * The only non-SELF constant, whose id goes with the vehicle identification number signal.
         */
        SELF(0x16), VEHICLE_IDENTIFICATION_NUMBER(0x60000);

        private int value;

        VehicleIdentifier(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EngineSignal {
        /**
         * 发动机信号ID:发动机转速
         *
         */
        SELF(0x0E), ENGINE_SPEED(0x40000); // 发动机转速

        private int value;

        EngineSignal(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SpeedSignal {

        /**
         * VEHICLE_SPEED is the only speed signal besides SELF; its id is read through getValue
         * like the others.
         */
        SELF(0x17), VEHICLE_SPEED(0x20000); // 车速
        private int value;

        SpeedSignal(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ServiceInterval {
        /**
         * The ids are hexadecimal literals listed out of order: MAX_DAYS_TO_NEXT_SERVICE (0x70010)
         * comes after MAX_MILAGE_TO_NEXT_SERVICE (0x70011). Select constants by name or value,
         * never by position.
         */
        SELF(0x08), MILAGE_SINCE_LAST_SERVICE(0x70008), DAYS_SINCE_LAST_SERVICE(0x70009), NEXT_SERVICE_TIME(
                0x70007), NEXT_SERVICE_MILAGE(
                0x70006), MAX_MILAGE_TO_NEXT_SERVICE(0x70011), MAX_DAYS_TO_NEXT_SERVICE(0x70010);

        private int value;

        ServiceInterval(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 油耗信号ID
     *
     */
    public enum ConsumptionType {
        SELF(0x1), AVERAGE_VALUE_PER_MILEAGE(0x2001A), // 平均油耗/里程
        INSTANTANEOUS_VALUE_PER_MILEAGE(0x20019), // 瞬时油耗/里程
        INSTANTANEOUS_VALUE_PER_TIME(0x20009); // 瞬时油耗/时间

        private int value;

        ConsumptionType(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 油量信号ID
     *
     */
    public enum FuelSignal {
        /**
         * FUEL_RELATIVE and FUEL_LITERS are separate signals, so the percentage and the volume
         * arrive under different ids.
         */
        SELF(0x07), FUEL_RELATIVE(0x20001), // 油量（百分比／相对的）
        FUEL_LITERS(0x20002); // 油量（升）

        private int value;

        FuelSignal(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum OdometerSignal {
        /**
         * 里程表信号ID
         *
         */

        SELF(0x04), ODOMETER(0x20004); // 里程表
        private int value;

        OdometerSignal(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DisplayPage {
        /**
         * MAIN is the only page id declared besides SELF.
         */
        SELF(0x14), MAIN(0x50001);

        private int value;

        DisplayPage(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }
}
