package net.ihago.money.api.mask;

/**
 * Who may use a mask; the values are those of EffectMaskDBBean's PRIVILEGE_* constants.
 */
public enum MaskPrivilegeType {
    PRIVILEGE_DEFAULT(0),
    PRIVILEGE_NORMAL(1),
    PRIVILEGE_ADVANCE(2);

    /**
     * Must stay equal to EffectMaskDBBean's PRIVILEGE_* values; changing one side alone breaks the
     * mapping.
     */
    private final int value;

    MaskPrivilegeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
