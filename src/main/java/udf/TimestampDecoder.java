/*
 * Turns seconds counted from the start of 1970, plus a sub-second count, into Timestamp fields.
 * The time of day comes from the part-day remainder, the year from jumps over whole years, and the
 * month and day from a cumulative-days table; the sub-second digits come last, and no timezone
 * offset is applied.
 */
package udf;

public class TimestampDecoder {
	private static int secondsPerHour = 3600;
	private static int secondsPerDay = secondsPerHour * 24;

	private static final short[] cumulativeDaysNonLeap = { 
		0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365
	};

	private static final short[] cumulativeDaysLeap = {
		0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366
	};

	/**
	 * Rounds toward negative infinity for a positive divisor: floorDivide(-1, 4) is -1, where
	 * plain division gives 0.
	 */
	private int floorDivide(int one, int two) {
		int res = (one % two < 0) ? 1 : 0;
		return one / two - res;
	}
	
	/**
	 * Counts the Gregorian leap years from year 1 through year; e.g. 1969 gives 492 - 19 + 4 =
	 * 477.
	 */
	private int leapDaysBefore(int year) {
		return (floorDivide(year, 4) - floorDivide(year, 100) + floorDivide(year, 400));
	}

	private boolean isLeapYear(int year) {
		int cond1 = (year % 4);
		int cond2 = (year % 100);
		int cond3 = (year % 400);

		return (cond1 == 0 && (cond2 != 0 || cond3 == 0));
	}
	
	public Timestamp decode(Timestamp timestamp, int seconds, long hundredthsOfMicroseconds) {
		timestamp.typeAndTimezone = 0x1000;

		// no timezone offset
		int timezone = 0;

		seconds += timezone * 60;
		int dayCount = seconds / secondsPerDay;
		
		// figure out the remainders of seconds in hrs/min/sec from dayCount
		int secondsRemaining = seconds % secondsPerDay;		
		int hours = secondsRemaining / secondsPerHour;		
		secondsRemaining = secondsRemaining % secondsPerHour;		
		int minutes = secondsRemaining / 60;		
		secondsRemaining = secondsRemaining % 60;		
		int seconds2 = secondsRemaining;

		// set the decoded hour (stored in alloc descriptor), second and minute
		timestamp.hour = (byte) hours;
		timestamp.minute = (byte) minutes;		
		timestamp.second = (byte) seconds2;		
		
		int year = 1970;
		for (;;) {
			if (dayCount >= 0 && dayCount < (isLeapYear(year) ? 366 : 365)) {
				break;
			}

			int nudge = 0;

			// Jumps by whole 365-day years, then subtracts the exact days in the skipped years.
			// For example, dayCount 400 in 1970 moves to 1971 and subtracts 365 + 477 - 477,
			// leaving 35.
			int newYear = year + (dayCount / 365);

			if (dayCount % 365 >= 0) {
				nudge = 0; 
			} else {
				nudge = 1;
			}

			newYear -= nudge;
			int diff1 =  ((newYear - year) * 365 + leapDaysBefore(newYear - 1));
			dayCount -= diff1 - leapDaysBefore(year - 1);

			year = newYear;
		}

		timestamp.year = (char) year;
		short[] cumulativeDays = 
				isLeapYear(year) ? 
						cumulativeDaysLeap : 
							cumulativeDaysNonLeap;
		int month = 11;

		// Scans down from December to the last month whose start is at or before dayCount; 35 in
		// 1971 stops at February, giving day 35 - 31 + 1 = 5.
		for (;;) {
			int targetDayNum = cumulativeDays[month];
			if (dayCount >= targetDayNum) {
				break;
			}
			--month;
		}

		timestamp.month = (byte) (month + 1);
		timestamp.day = (byte)(dayCount - cumulativeDays[month] + 1);

		// e.g. 123456 splits into 12 centiseconds, 34 hundreds of microseconds and 56
		// microseconds.
		byte centiseconds = timestamp.centiseconds = (byte) (hundredthsOfMicroseconds / 10000);
		
		long secsInMicros = (centiseconds * 10000);
		timestamp.hundredsOfMicroseconds = (byte)((hundredthsOfMicroseconds - secsInMicros) / 100);
		long microsInMicros = (secsInMicros + (100 * timestamp.hundredsOfMicroseconds));
		
		timestamp.microseconds = (byte)(hundredthsOfMicroseconds - microsInMicros);
		return timestamp;
	}
}
