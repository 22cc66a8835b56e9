package ikxd.msg;

/**
 * The display style of a push, the "style" of its payload (0, the default, when absent).
 */
public enum StyleType {
    StyleTypeUnknown(0),
    StyleTypeBig(1),
    StyleTypeGameInvite(2),
    StyleTypeFriend(3),
    StyleTypeBigButton(4),
    StyleTypeSmallButton(5),
    StyleTypeBig64(6),
    StyleTypeAcceptSquareSmallButton(7),
    StyleTypeViewSquareSmallButton(8),
    StyleTypeViewCircleSmallButton(9),
    StyleTypeTitleAcceptButton(10),
    StyleTypeBackgroundTitleStyle(11),
    StyleTypeMedia(12),
    StyleTypeLockScreen1(13),
    StyleTypeLockScreen2(14);

    /**
     * Read the payload number with getValue; ordinal() matches it only while the order is kept.
     */
    private final int value;

    StyleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
