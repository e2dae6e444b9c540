/*
 * Holds fixed score bands for each CriteriaType and turns a measured value into an integer score.
 * The lazily created singleton fills five lists in initCriteria; each entry gives a lower bound,
 * an upper bound and the score for that range. getMatchingValue picks the list through getCriteria
 * and returns the score of the first entry whose closed range contains the value, or 0 when none
 * does. Because both ends are inclusive, a value on a shared boundary takes the earlier entry's
 * score.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive;

import com.torberel.sc.avacar.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all smooth drive criteria lists.
 * The constructor initializes the criteria.
 */
public class SmoothDriveCriteria {

    private static final String TAG = SmoothDriveCriteria.class.getSimpleName();
    /**
     * Created on the first getInstance call, not at class load.
     */
    private static SmoothDriveCriteria INSTANCE = null;
    /**
     * List of concrete criteria.
     **/
    private List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> rpmCriteria;
    private List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> accelerationCriteria;
    private List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> brakeCriteria;
    private List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> speedCriteria;
    private List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> coolantCriteria;

    /**
     * Returns the singleton instance.
     *
     * @return SmoothDriveCriteria
     */
    public static SmoothDriveCriteria getInstance() {
        if (INSTANCE == null) {

            INSTANCE = new SmoothDriveCriteria();
        }
        return INSTANCE;
    }

    /**
     * Internal constructor.
     */
    private SmoothDriveCriteria() {
        // The lists are built here. initCriteria is public, and calling it again replaces every
        // list with new ones; references handed out earlier keep pointing at the old lists.
        this.initCriteria();
    }

    /**
     * Inits criteria.
     */
    public void initCriteria() {

        /**
         * Smooth drive criteria for RPM.
         */
        this.rpmCriteria = new ArrayList<>();
        // RPM bands step by 250, and the score drops by 1 with each band. List order matters
        // because neighbouring bounds are equal: 2250 rpm matches this first entry and scores 1,
        // while 2600 rpm falls into the third entry and scores -2. Negative rpm matches nothing
        // and scores 0.
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(0, 2250, 1));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(2250, 2500, -1));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(2500, 2750, -2));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(2750, 3000, -3));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(3000, 3250, -4));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(3250, 3500, -5));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(3500, 3750, -6));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(3750, 4000, -7));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(4000, 4250, -8));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(4250, 4500, -9));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(4500, 4750, -10));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(4750, 5000, -11));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(5000, 5250, -12));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(5250, 5500, -13));
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(5500, 5750, -14));
        // The upper bound of 100000 acts as an open end, so anything from 5750 rpm scores -15.
        this.rpmCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(5750, 100000, -15));

        /**
         * Smooth drive criteria for acceleration.
         */
        this.accelerationCriteria = new ArrayList<>();
        // Bands up to 2.0 score 1 and every band above scores -1, so 2.0 itself scores 1 and 2.1
        // scores -1. Negative values fall in no entry of this list and score 0.
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(0.0, 1.0, 1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(1.0, 1.5, 1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(1.5, 2.0, 1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(2.0, 2.5, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(2.5, 3.0, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(3.0, 3.5, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(3.5, 4.0, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(4.0, 4.5, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(4.5, 5.0, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(5.0, 5.5, -1));
        this.accelerationCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(5.5, 100.0, -1));

        this.brakeCriteria = new ArrayList<>();
        // Mirrors acceleration on the negative side, listed from 0 downward with from below to.
        // For -2.0, the first two entries do not match and the third does, scoring 1; -2.2 reaches
        // the fourth and scores -1. Positive values match nothing and score 0.
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-1.0, 0.0, 1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-1.5, -1.0, 1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-2.0, -1.5, 1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-2.5, -2.0, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-3.0, -2.5, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-3.5, -3.0, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-4.0, -3.5, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-4.5, -4.0, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-5.0, -4.5, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-5.5, -5.0, -1));
        this.brakeCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-100.0, -5.5, -1));

        /** Smooth drive criteria for speed. **/
        this.speedCriteria = new ArrayList<>();
        // Speeds up to 100 score 1, 100 to 120 score 0, and then each further 20 scores 1 less. A
        // speed of exactly 100 takes the first entry and scores 1. Values below 0 or above 1000
        // match nothing and also return 0, so a 0 result can mean either the 100–120 band or no
        // match.
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(0, 100, 1));
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(100, 120, 0));
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(120, 140, -1));
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(140, 160, -2));
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(160, 180, -3));
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(180, 200, -4));
        this.speedCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(200, 1000, -5));

        /** Smooth drive criteria for coolant temperature. **/
        this.coolantCriteria = new ArrayList<>();
        // Coolant temperatures up to and including 80 score 0, and those above 80 up to 200 score
        // 1. Readings outside -200 to 200 also return 0.
        this.coolantCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(-200, 80, 0));
        this.coolantCriteria.add(new com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria(80, 200, 1));
    }

    /**
     * Returns the criteria list for the given criteria type.
     *
     * @param criteriaType type of criteria to look up
     * @return List of SmoothDriveCriteria for given criteria, or null if the type is unknown.
     */
    public List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> getCriteria(CriteriaType criteriaType) {

        // Each branch reads the singleton's lists, whichever instance this is called on. A null
        // type fails every comparison, so it is logged and null is returned.
        List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> smoothDriveCriteria = null;

        if (criteriaType == CriteriaType.RPM) {
            smoothDriveCriteria = getInstance().getRpmCriteria();
        } else if (criteriaType == CriteriaType.ACCELERATION) {
            smoothDriveCriteria = getInstance().getAccelerationCriteria();
        } else if (criteriaType == CriteriaType.BRAKE) {
            smoothDriveCriteria = getInstance().getBrakeCriteria();
        } else if (criteriaType == CriteriaType.COOLANT) {
            smoothDriveCriteria = getInstance().getCoolantCriteria();
        } else if (criteriaType == CriteriaType.SPEED) {
            smoothDriveCriteria = getInstance().getSpeedCriteria();
        } else {
            Logger.warn(SmoothDriveCriteria.class.getSimpleName(), criteriaType + " from enum SmoothDriveCriteriaType does not exist.");
        }
        return smoothDriveCriteria;
    }

    /**
     * Method determines matching smoothDrive criteria for given criteria and
     * provided value for that criteria.
     *
     * @param criteriaType type of criteria to match against
     * @param value        measured value
     * @return int representing smoothDriveCriteria factor for given criteria, 0 if none matches.
     */
    public int getMatchingValue(CriteriaType criteriaType, double value) {
        // Stays 0 when no range contains the value. If getCriteria returns null, the for-each
        // below throws NullPointerException.
        int matchedValue = 0;
        /** Try to match value to a criteria. **/
        for (com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria criteria : getInstance().getCriteria(criteriaType)) {
            // Scans linearly in insertion order with both bounds inclusive and stops at the first
            // hit.
            if (criteria.getFrom() <= value && criteria.getTo() >= value) {
                matchedValue = criteria.getValue();
                Logger.info(TAG, "Matching smoothDrive value criteria for + [" + value + "] at criteria [" + criteriaType + "] is " + matchedValue);
                break;
            }
        }
        return matchedValue;
    }

    /**
     * The getters return the live lists, so changes made through them alter later matching.
     */
    public List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> getRpmCriteria() {
        return rpmCriteria;
    }

    public List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> getAccelerationCriteria() {
        return accelerationCriteria;
    }

    public List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> getBrakeCriteria() {
        return brakeCriteria;
    }

    public List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> getSpeedCriteria() {
        return speedCriteria;
    }

    public List<com.torberel.sc.avacar.connectivity.smoothdrive2.SmoothDriveCriteria> getCoolantCriteria() {
        return coolantCriteria;
    }
}
