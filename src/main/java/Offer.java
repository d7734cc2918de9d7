import app.Player;

public final class Offer {
    public int team;
    public int type;
    public String label;
    public Player player;
    public int cost;

    /**
     * cost is taken from player.value; with no player it stays 0.
     */
    public Offer(final int x, final int y, final String label, final Player player, final int cost) {
        this.team = x;
        this.type = y;
        this.label = label;
        this.player = player;
        if (player != null) {
            this.cost = player.value;
        }

    }
}
