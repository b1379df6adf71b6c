// 校验值表，第 N 项与 GameScreen.guardN 相同
public final class GuardTable {
    /**
     * Index N holds the value of GameScreen.guardN, which each method of GameScreen compares
     * with it before it runs.
     */
    public static int[] values = {19138, 48714, 19138, 55618, 13253, 53798, 37441, 34869};
}
