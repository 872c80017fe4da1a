/*
 * Lists twenty area variants, each fixing four facts through its own method bodies: an integer
 * value, a start year, a lowercase code and a display name. The codes and names are private static
 * strings declared below the constant list. The bodies read them only when a getter is called.
 * getAreaType turns a code string back into a constant by comparing it with each constant's
 * getCode in turn. It falls back to WEIKE for anything it does not match, so it never returns
 * null.
 */
package com.selmelia.weike.android.enums;

/**
 * Every constant must implement all four abstract getters declared after the constant list, or it
 * fails to compile. A new constant also needs its own branch in getAreaType, or its code will
 * resolve to WEIKE.
 */
public enum AreaTypeEnum {
    WEIKE {

        // Start years are four-digit strings, not ints. Because every one has the same length,
        // plain string comparison still orders them by year, e.g. "2014" sorts before "2017".
        public String getAppStartYear() {
            return "2014";
        }

        // WEIKE's code "weike" is the only one whose lookup result cannot be told apart from the
        // getAreaType fallback.
        public String getCode() {
            return WEIKE_CODE;
        }

        public String getNameValue() {
            return WEIKE_NAMW;
        }

        // Values run from 0 to 19 in declaration order, but each is hard-coded. Reordering or
        // inserting constants does not shift them the way ordinal() would.
        public int getValue() {
            return 0;
        }

    },

    UCAN {
        @Override
        public String getAppStartYear() {
            return "2016";
        }

        @Override
        public String getCode() {
            return UCAN_CODE;
        }

        @Override
        public String getNameValue() {
            return UCAN_NAMW;
        }

        @Override
        public int getValue() {
            return 1;
        }
    },

    /**
     * Start years are not unique: BINJIANG, XINGHUA, JILIN, LANZHOU and SONGPAN all return "2017",
     * so the year alone cannot identify an area.
     */
    BINJIANG {
        @Override
        public String getAppStartYear() {
            return "2017";
        }

        @Override
        public String getCode() {
            return BINJIANG_CODE;
        }

        @Override
        public String getNameValue() {
            return BINJIANG_NAME;
        }

        @Override
        public int getValue() {
            return 2;
        }
    },

    XINGHUA {
        @Override
        public String getAppStartYear() {
            return "2017";
        }

        @Override
        public String getCode() {
            return XINGHUA_CODE;
        }

        @Override
        public String getNameValue() {
            return XINGHUA_NAME;
        }

        @Override
        public int getValue() {
            return 3;
        }
    },

    JILIN {
        @Override
        public String getAppStartYear() {
            return "2017";
        }

        @Override
        public String getCode() {
            return JILIN_CODE;
        }

        @Override
        public String getNameValue() {
            return JILIN_NAME;
        }

        @Override
        public int getValue() {
            return 4;
        }
    },

    LANZHOU {
        @Override
        public String getAppStartYear() {
            return "2017";
        }

        @Override
        public String getCode() {
            return LANZHOU_CODE;
        }

        @Override
        public String getNameValue() {
            return LANZHOU_NAME;
        }

        @Override
        public int getValue() {
            return 5;
        }
    },

    SONGPAN {
        @Override
        public String getAppStartYear() {
            return "2017";
        }

        @Override
        public String getCode() {
            return SONGPAN_CODE;
        }

        @Override
        public String getNameValue() {
            return SONGPAN_NAME;
        }

        @Override
        public int getValue() {
            return 6;
        }
    },

    SHANXIOA {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return SHANXIOA_CODE;
        }

        @Override
        public String getNameValue() {
            return SHANXIOA_NAME;
        }

        @Override
        public int getValue() {
            return 7;
        }

    },

    /**
     * GUANKONG's name constant holds the same string as WEIKE's, so getNameValue cannot tell these
     * two apart. Only getCode and getValue differ for every constant.
     */
    GUANKONG {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return GUANKONG_CODE;
        }

        @Override
        public String getNameValue() {
            return GUANKONG_NAME;
        }

        @Override
        public int getValue() {
            return 8;
        }

    },

    CUSTOM {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return CUSTOM_CODE;
        }

        @Override
        public String getNameValue() {
            return CUSTOM_NAME;
        }

        @Override
        public int getValue() {
            return 9;
        }

    },

    YOUKEN {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return YOUKEN_CODE;
        }

        @Override
        public String getNameValue() {
            return YOUKEN_NAME;
        }

        @Override
        public int getValue() {
            return 10;
        }

    },

    CHENGDE {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return CHENGDE_CODE;
        }

        @Override
        public String getNameValue() {
            return CHENGDE_NAME;
        }

        @Override
        public int getValue() {
            return 11;
        }

    },

    XIZANG {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return XIZANG_CODE;
        }

        @Override
        public String getNameValue() {
            return XIZANG_NAME;
        }

        @Override
        public int getValue() {
            return 12;
        }

    },

    QIANXI {
        @Override
        public String getAppStartYear() {
            return "2018";
        }

        @Override
        public String getCode() {
            return QIANXI_CODE;
        }

        @Override
        public String getNameValue() {
            return QIANXI_NAME;
        }

        @Override
        public int getValue() {
            return 13;
        }

    },

    CENXI {
        @Override
        public String getAppStartYear() {
            return "2019";
        }

        @Override
        public String getCode() {
            return CENXI_CODE;
        }

        @Override
        public String getNameValue() {
            return CENXI_NAME;
        }

        @Override
        public int getValue() {
            return 14;
        }

    },

    /**
     * From CENXI onward the start years move past "2018", and each constant still takes the next
     * value up.
     */
    DUAN {
        @Override
        public String getAppStartYear() {
            return "2020";
        }

        @Override
        public String getCode() {
            return DUAN_CODE;
        }

        @Override
        public String getNameValue() {
            return DUAN_NAME;
        }

        @Override
        public int getValue() {
            return 15;
        }

    },

    FUJIAN {
        @Override
        public String getAppStartYear() {
            return "2020";
        }

        @Override
        public String getCode() {
            return FUJIAN_CODE;
        }

        @Override
        public String getNameValue() {
            return FUJIAN_NAME;
        }

        @Override
        public int getValue() {
            return 16;
        }

    },

    TONGLIANG {
        @Override
        public String getAppStartYear() {
            return "2021";
        }

        @Override
        public String getCode() {
            return TONGLIANG_CODE;
        }

        @Override
        public String getNameValue() {
            return TONGLIANG_NAME;
        }

        @Override
        public int getValue() {
            return 17;
        }

    },

    YUNYANG {
        @Override
        public String getAppStartYear() {
            return "2021";
        }

        @Override
        public String getCode() {
            return YUNYANG_CODE;
        }

        @Override
        public String getNameValue() {
            return YUNYANG_NAME;
        }

        @Override
        public int getValue() {
            return 18;
        }

    },

    /**
     * YULIN has the highest value, 19, and the latest start year, "2022". A constant added after
     * it gets 20 only if its body returns that number explicitly.
     */
    YULIN {
        @Override
        public String getAppStartYear() {
            return "2022";
        }

        @Override
        public String getCode() {
            return YULIN_CODE;
        }

        @Override
        public String getNameValue() {
            return YULIN_NAME;
        }

        @Override
        public int getValue() {
            return 19;
        }

    },

    /**
     * The lone semicolon ends the constant list, which Java requires before the abstract methods
     * and fields. The trailing comma before it is legal.
     */
    ;

    /**
     * Distinct per constant, from 0 to 19, as returned by each constant body.
     */
    public abstract int getValue();

    public abstract String getAppStartYear();

    /**
     * A lowercase key, unique across constants, that getAreaType matches exactly and
     * case-sensitively. For example "Jilin" does not equal JILIN's "jilin" and resolves to WEIKE.
     */
    public abstract String getCode();

    /**
     * A human-readable name that is not unique, since GUANKONG and WEIKE return equal strings.
     */
    public abstract String getNameValue();

    /**
     * These fields come after the enum constants, as Java requires, yet the constant bodies can
     * still use them. The bodies run only when a getter is invoked, after class initialisation,
     * and compile-time string constants are inlined anyway.
     */
    private static final String WEIKE_CODE = "weike";
    private static final String WEIKE_NAMW = "微课掌上通";

    private static final String UCAN_CODE = "ucan";
    private static final String UCAN_NAMW = "宁波智慧教育（慈溪）";

    private static final String BINJIANG_CODE = "binjiang";
    private static final String BINJIANG_NAME = "滨江教育";

    private static final String XINGHUA_CODE = "xinghua";
    private static final String XINGHUA_NAME = "兴华人";

    private static final String JILIN_CODE = "jilin";
    private static final String JILIN_NAME = "吉林教育";

    private static final String LANZHOU_CODE = "lanzhou";
    private static final String LANZHOU_NAME = "兰州教育通";

    private static final String SONGPAN_CODE = "songpan";
    private static final String SONGPAN_NAME = "松潘教育";

    private static final String SHANXIOA_CODE = "shanxioa";
    private static final String SHANXIOA_NAME = "陕西教育OA";

    private static final String GUANKONG_CODE = "guankong";
    /**
     * Same string as WEIKE_NAMW, which is why display names cannot serve as lookup keys.
     */
    private static final String GUANKONG_NAME = "微课掌上通";

    private static final String CUSTOM_CODE = "custom";
    private static final String CUSTOM_NAME = "示例教育通";

    private static final String YOUKEN_CODE = "youken";
    private static final String YOUKEN_NAME = "优肯教育通";

    private static final String CHENGDE_CODE = "chengde";
    private static final String CHENGDE_NAME = "承德教育";

    private static final String XIZANG_CODE = "xizang";
    private static final String XIZANG_NAME = "西藏教育管理";

    private static final String QIANXI_CODE = "qianxi";
    private static final String QIANXI_NAME = "迁西教育";

    private static final String CENXI_CODE = "cenxi";
    private static final String CENXI_NAME = "岑溪教育OA";

    private static final String DUAN_CODE = "duan";
    private static final String DUAN_NAME = "都安教育通";

    private static final String FUJIAN_CODE = "fujian";
    private static final String FUJIAN_NAME = "e校园";

    private static final String TONGLIANG_CODE = "tongliang";
    private static final String TONGLIANG_NAME = "铜教云";

    private static final String YUNYANG_CODE = "yunyang";
    private static final String YUNYANG_NAME = "云阳教育";

    private static final String YULIN_CODE = "yulin";
    private static final String YULIN_NAME = "智慧一中";

    /**
     * Tests each constant in declaration order with getCode().equals(code). Because equals is
     * called on the known code, a null argument does not throw. Null, an empty string or any
     * unmatched code falls through to the WEIKE default.
     */
    public static AreaTypeEnum getAreaType(final String code) {
        // Each branch compiles to the inlined code string, so the chain costs one equals call per
        // constant until a match, at most twenty.
        if (WEIKE.getCode().equals(code)) {
            return WEIKE;
        } else if (UCAN.getCode().equals(code)) {
            return UCAN;
        } else if (BINJIANG.getCode().equals(code)) {
            return BINJIANG;
        } else if (XINGHUA.getCode().equals(code)) {
            return XINGHUA;
        } else if (JILIN.getCode().equals(code)) {
            return JILIN;
        } else if (LANZHOU.getCode().equals(code)) {
            return LANZHOU;
        } else if (SONGPAN.getCode().equals(code)) {
            return SONGPAN;
        } else if (SHANXIOA.getCode().equals(code)) {
            return SHANXIOA;
        } else if (GUANKONG.getCode().equals(code)) {
            return GUANKONG;
        } else if (CUSTOM.getCode().equals(code)) {
            return CUSTOM;
        } else if (YOUKEN.getCode().equals(code)) {
            return YOUKEN;
        } else if (CHENGDE.getCode().equals(code)) {
            return CHENGDE;
        } else if (XIZANG.getCode().equals(code)) {
            return XIZANG;
        } else if (QIANXI.getCode().equals(code)) {
            return QIANXI;
        } else if (CENXI.getCode().equals(code)) {
            return CENXI;
        } else if (DUAN.getCode().equals(code)) {
            return DUAN;
        } else if (FUJIAN.getCode().equals(code)) {
            return FUJIAN;
        } else if (TONGLIANG.getCode().equals(code)) {
            return TONGLIANG;
        } else if (YUNYANG.getCode().equals(code)) {
            return YUNYANG;
        } else if (YULIN.getCode().equals(code)) {
            return YULIN;
        }

        // Fallback for null or unrecognised codes. Callers need no null check, but they also get
        // no signal that the lookup failed, because a real "weike" match gives the same result.
        return WEIKE;

    }

}
