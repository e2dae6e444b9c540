package com.torberel.sc.avacar.connectivity.helper;

import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.table.greendao.model.TripStatistic;

/**
 * Turns a trip's positive and negative sample counts into percentage scores. Each score method
 * also writes its rounded result into the statistic.
 */
public class SmoothDriveCalculator {
	
	/**
	 * Weights all partial scores, stores the aggregated percentage and returns the statistic.
	 */
	public static TripStatistic aggregateScore(TripStatistic tripStatistic) {
		// The weights add up to 1.0, so the aggregate stays within 0..100 when every part does.
		// For example, with rpm 80, acceleration 50, brake 100, coolant 100 and speed 60, the
		// aggregate is 24+10+20+10+12 = 76.
		double result = 0;
		result += rpmScore(tripStatistic) * 0.3;
		result += accelerationScore(tripStatistic) * 0.2;
		result += brakeScore(tripStatistic) * 0.2;
		result += 0.1 * coolantScore(tripStatistic);
		result += speedScore(tripStatistic) * 0.2;
		// Rounds the unrounded weighted sum, not the sum of the stored rounded parts.
		tripStatistic.setAggregatedResult((int) Math.round(result));
		Logger.debug("SmoothDriveUtil", "Aggregated Result: " + result + "%");
		return tripStatistic;
	}
	
	/**
	 * Returns the share of positive RPM samples in percent and stores it.
	 */
	public static double rpmScore(TripStatistic tripStatistic) {
		double result = 0;
		long rpmPositiveCount = tripStatistic.getRpmPositiveCount();
		long rpmNegativeCount = tripStatistic.getRpmNegativeCount();
		long divisor = 0;	
		divisor = rpmPositiveCount + rpmNegativeCount;
		// With no samples at all, 100.0*0/0 would be NaN. A divisor of 1 makes such a trip score 0
		// instead. For example, 3 positive and 1 negative give 75.0.
		if (divisor == 0) {
			divisor = 1;
		}
		result = 100.0 * rpmPositiveCount / divisor;
		tripStatistic.setRpmResult((int) Math.round(result));
		Logger.debug("SmoothDriveUtil", "RPM Result: " + result + "%");
		return result;
	}
	
	/**
	 * Returns the share of positive acceleration samples in percent and stores it.
	 */
	public static double accelerationScore(TripStatistic tripStatistic) {
		double result = 0;
		long accelerationPositiveCount = tripStatistic.getAccelerationPositiveCount();
		long accelerationNegativeCount = tripStatistic.getAccelerationNegativeCount();
		long divisor = 0;
		divisor = accelerationPositiveCount + accelerationNegativeCount;
		// Same zero-sample guard as in rpmScore.
		if (divisor == 0) {
			divisor = 1;
		}
		result = 100.0 * accelerationPositiveCount / divisor;
		tripStatistic.setAccelerationResult((int) Math.round(result));
		Logger.debug("SmoothDriveUtil", "Acceleration Result: " + result + "%");
		return result;
	}
	
	/**
	 * Returns the share of positive brake samples in percent and stores it.
	 */
	public static double brakeScore(TripStatistic tripStatistic) {
		double result = 0;
		long brakePositiveCount = tripStatistic.getBrakePositiveCount();
		long brakeNegativeCount = tripStatistic.getBrakeNegativeCount();
		long divisor = 0;
		divisor = brakePositiveCount + brakeNegativeCount;
		if (divisor == 0) {
			divisor = 1;
		}
		result = 100.0 * brakePositiveCount / divisor;
		tripStatistic.setBrakeResult((int) Math.round(result));
		Logger.debug("SmoothDriveUtil", "Brake Result: " + result + "%");
		return result;
	}
	
	/**
	 * Returns the share of positive coolant temperature samples in percent and stores it.
	 */
	public static double coolantScore(TripStatistic tripStatistic) {
		double result = 0;
		long coolantTempPostiveCount = tripStatistic.getCoolantTempPositiveCount();
		long coolantTempNegativeCount = tripStatistic.getCoolantTempNegativeCount();
		long divisor = 0;
		divisor = coolantTempPostiveCount + coolantTempNegativeCount;
		if (divisor == 0) {
			divisor = 1;
		}
		result = 100.0 * coolantTempPostiveCount / divisor;
		tripStatistic.setCoolantResult((int) Math.round(result));
		Logger.debug("SmoothDriveUtil", "Coolant Result: " + result + "%");
		return result;
	}

	/**
	 * Returns the share of positive speed samples in percent and stores it.
	 */
	public static double speedScore(TripStatistic tripStatistic) {
		double result = 0;
		long speedPositiveCount = tripStatistic.getSpeedPositiveCount();
		long speedNegativeCount = tripStatistic.getSpeedNegativeCount();
		long divisor = 0;
		divisor = speedPositiveCount + speedNegativeCount;
		if (divisor == 0) {
			divisor = 1;
		}
		result = 100.0 * speedPositiveCount / divisor;
		tripStatistic.setSpeedResult((int) Math.round(result));
		Logger.debug("SmoothDriveUtil", "Speed Result: " + result + "%");
		return result;
	}
	
	
}
