package com.ixlezo.mobile.android.view.directions;

/** states of the activity */
    enum DirectionsActivity$State {
        /** entry point */
        Overview,
        /** activated by tapping search entries on overview */
        Search,
        /** activated when choosing a directions location on the map */
        ChooseLocation,
        /** directions preview for a given instruction index */
        RoutePreview
    }
