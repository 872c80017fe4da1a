/*
 * Maps location-result codes to enum constants and back, with each constant supplying its own
 * integer code and display text through its own body. getLocationTypeEnum is the inverse of
 * getValue: for every constant c, getLocationTypeEnum(c.getValue()) returns c. This holds for
 * UNKNOW too, because -1 falls to the default branch.
 */
package com.selmelia.weike.android.enums;

/**
 * 定位类型
 * 
 *
 */
public enum LocationTypeEnum {

    /** 定位失败  */
    FAILED{
        @Override
        public int getValue() {
            return 0;
        }
        
        @Override
        public String getName() {
            return FAILED_TIP;
        }
    },
    
    /** GPS定位结果 */
    GPS{
        @Override
        public int getValue() {
            return 1;
        }
        
        @Override
        public String getName() {
            return GPS_TIP;
        }
    },

    /** 前次定位结果 */
    LATEST{
        @Override
        public int getValue() {
            return 2;
        }
        
        @Override
        public String getName() {
            return LATEST_TIP;
        }
    },

    /** 缓存定位结果 */
    CACHE{
        @Override
        public int getValue() {
            // The codes skip 3 and 7, so those inputs come back as UNKNOW from
            // getLocationTypeEnum.
            return 4;
        }
        
        @Override
        public String getName() {
            return CACHE_TIP;
        }
    },

    /** Wifi定位结果 */
    WIFI{
        @Override
        public int getValue() {
            return 5;
        }
        
        @Override
        public String getName() {
            return WIFI_TIP;
        }
    },

    /** 基站定位结果 */
    BASE_STATION{
        @Override
        public int getValue() {
            return 6;
        }
        
        @Override
        public String getName() {
            return BASE_STATION_TIP;
        }
    },

    /** 离线定位结果 */
    OFFLINE{
        @Override
        public int getValue() {
            return 8;
        }
        
        @Override
        public String getName() {
            return OFFLINE_TIP;
        }
    },
    
    /** 未知 */
    UNKNOW{
        @Override
        public int getValue() {
            // -1 lies outside the codes the other constants use, so it never collides with a real
            // result code.
            return -1;
        }
        
        @Override
        public String getName() {
            // Unlike the other constants, this display text is an inline literal rather than one
            // of the constants declared below.
            return "未知";
        }
    };
    
    /**
     * These are read by the constant bodies' getName methods. Those methods only run after the
     * class is initialized, so declaring the strings below the constants works.
     */
    private static final String FAILED_TIP = "定位失败";
    private static final String GPS_TIP = "GPS定位结果";
    private static final String LATEST_TIP = "前次定位结果";
    private static final String CACHE_TIP = "缓存定位结果";
    private static final String WIFI_TIP = "Wifi定位结果";
    private static final String BASE_STATION_TIP = "基站定位结果";
    private static final String OFFLINE_TIP = "离线定位结果";
    
    /**
     * Every constant must implement both methods, so a new constant without them does not compile.
     */
    abstract public int getValue();
    abstract public String getName();
    
    /**
     * 根据数值获取相应的枚举值
     * @param value 枚举值对应的值
     * @return LocationTypeEnum
     */
    public static LocationTypeEnum getLocationTypeEnum(int value){
        // Any int not listed, such as 3, 7 or a negative, returns UNKNOW rather than null, so
        // callers need no null check. A new constant needs a case here that matches its getValue.
        switch (value) {
        case 0:
            return FAILED;
        case 1:
            return GPS;
        case 2:
            return LATEST;
        case 4:
            return CACHE;
        case 5:
            return WIFI;
        case 6:
            return BASE_STATION;
        case 8:
            return OFFLINE;

        default:
            return UNKNOW;
        }
    }
    
}
