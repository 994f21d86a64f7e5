package com.hh80.sfsy.component;

public class PagerSlidingTabStrip {
}
