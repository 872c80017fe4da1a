/*
 * Pairs network kinds with integer codes 0 to 4 and display names, and valueOf(int) turns a stored
 * code back into a constant. The code round-trips for every constant, FOURG included, because
 * FOURG is reached through the default branch.
 */
package com.selmelia.weike.android.enums;

public enum NetTypeEnums {

    UNKNOWN {
        @Override
        public int getValue() {
            return 0;
        }
        
        @Override
        public String getNetName(){
            return NAME_UNKNOWN;
        }
    },
    WIFI {
        @Override
        public int getValue() {
            return 1;
        }
        
        @Override
        public String getNetName(){
            return NAME_WIFI;
        }
    },
    TWOG {
        @Override
        public int getValue() {
            return 2;
        }
        
        @Override
        public String getNetName(){
            return NAME_TWOG;
        }
    },
    THREEG {
        @Override
        public int getValue() {
            return 3;
        }
        
        @Override
        public String getNetName(){
            return NAME_THREEG;
        }
    },
    FOURG {
        @Override
        public int getValue() {
            return 4;
        }
        
        @Override
        public String getNetName(){
            return NAME_FOURG;
        }
    };

    /**
     * Each constant implements both methods in its own body, so the code and name travel with the
     * constant rather than with its ordinal.
     */
    public abstract int getValue();
    
    public abstract String getNetName();
    
    /**
     * This overloads the generated valueOf(String), which still matches constant names. Every int
     * outside 0 to 3, for example 4, 9 or -1, returns FOURG, and no input gives null. A new
     * constant therefore needs its own case placed before default.
     */
    public static NetTypeEnums valueOf(int value){
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return WIFI;
        case 2:
            return TWOG;
        case 3:
            return THREEG;

        default:
            return FOURG;
        }
    }
    
    /**
     * These are read from the constant bodies, and only when those methods run, which is after
     * initialization.
     */
    private static final String NAME_UNKNOWN = "未知";
    
    private static final String NAME_WIFI = "WIFI";
    
    private static final String NAME_TWOG = "2G";
    
    private static final String NAME_THREEG = "3G";
    
    private static final String NAME_FOURG = "4G";
}
