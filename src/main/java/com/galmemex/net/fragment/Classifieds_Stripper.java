package com.galmemex.net.fragment;

/**
 * Paged list of the classifieds of type "Stripper"; a tap opens ClassifiedDetailsStripper.
 * Everything but the type is Classifieds_Escort's.
 */
public class Classifieds_Stripper extends Classifieds_Escort {

    @Override
    protected String type() {
        return "Stripper";
    }
}
