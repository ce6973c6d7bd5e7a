/*
 * Static default user profile, age 12 and female, with a male check.
 */
package com.selvoro.settings;

public class User {

    public static int AGE = 12;
    public static final String FEMALE = "f";
    public static final String MALE = "m";
    public static String GENDER = FEMALE;

    public static boolean isMale() {
        return MALE.equals(GENDER);
    }

}
