/*
 * Cancellable task that, when run, looks up personalization data through the system and shows its
 * tooltip with animation, unless it was cancelled first.
 */
package com.ixlezo.mobile.android.map.personalization;

import com.ixlezo.mobile.android.util.CancellableRunnable;

final class QuickviewSocialZoneTimer extends CancellableRunnable
{
    final PersonalizationTooltipSystem system;

    QuickviewSocialZoneTimer(PersonalizationTooltipSystem owner) {
        system = owner;
    }

    public void run()
    {
        if(isCancelled()) return;

        PersonalizationData dataSource = system.findPersonalizationData();

        // A null business id, or one equal to mPersonalizationBusinessId, leaves the current
        // tooltip alone, so repeated runs over the same business don't show it again.
        if(dataSource != null && dataSource.getBusinessId() != null && !dataSource.getBusinessId().equals(system.mPersonalizationBusinessId)) {
            system.showPersonalizationTooltip(dataSource, false, null);
        }

    }
}
