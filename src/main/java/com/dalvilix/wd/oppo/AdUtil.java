/*
 * Builds the day-scoped prefix for show-counter keys and draws a random pass or fail for a show
 * probability.
 */
package com.dalvilix.wd.oppo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 展示次数按天计：次数的键以当天日期开头；展示概率抽签
 */
public class AdUtil {

    private static final Random random = new Random();

    public static String getDateString() {
        // A new formatter is created on each call and uses the default time zone; Locale.US keeps
        // the output as eight ASCII digits in year-month-day order.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String getKeyPrefix() {
        return getDateString();
    }

    /**
     * @param probability 展示概率 0~1
     * @return 本次是否展示
     */
    public static boolean hitProbability(float probability) {
        // nextFloat lies in [0,1), so 1 always passes, 0 never passes, and 0.3 passes about 30% of
        // the time.
        return random.nextFloat() < probability;
    }
}
