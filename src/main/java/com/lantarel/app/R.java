package com.lantarel.app;

public final class R {
    public static final class anim {}

    public static final class array {}

    public static final class attr {}

    public static final class color {}

    public static final class dimen {}

    public static final class drawable {}

    public static final class font {}

    public static final class id {}

    public static final class layout {}

    public static final class menu {}

    public static final class mipmap {}

    public static final class raw {}

    public static final class string {}

    public static final class style {}

    public static final class styleable {
        public static final int[] SequentialAttrs = {2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423,
                2130969424, 2130969425, 2130969426, 2130969427};
        public static final int[] EmptyAttrs = {};
    }

    public static final class xml {}
}
