/*
 * Holds one transfer offer: a team code, a type code, a label and an optional player. cost starts
 * as that player's value, and stays 0 without a player.
 */
import app.Player;

public final class Offer {
    public int team;
    public int type;
    public String label;
    public Player player;
    public int cost;

    public Offer(final int team, final int type, final String label, final Player player, final int cost) {
        this.team = team;
        this.type = type;
        this.label = label;
        this.player = player;
        if (player != null) {
            this.cost = player.value;
        }

    }
}
