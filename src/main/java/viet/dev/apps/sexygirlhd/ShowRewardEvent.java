package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager when the rewarded ad opens on screen.
 */
public class ShowRewardEvent {
}
