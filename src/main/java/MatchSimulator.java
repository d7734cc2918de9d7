/*
 * Simulates a match between two teams one tick at a time, with tension on 0..1000 as team 0's
 * pressure and 1000 minus it as team 1's. startMatch resets the counters and calls refreshRates,
 * which turns squads, tactics, form and score into per-team weights, stats and an attack bonus.
 * Each tick drains energy, moves tension through updateTension, rolls bookings, dismissals and
 * attacks, and takes an attack through states 1, 2 and 3 to a shot. An event is stored in the
 * event field, returned through tick's true result and handled on the next call. applyAction
 * changes players and squad counts and then recomputes the rates.
 */
import app.Career;
import app.Player;
import app.Team;
import java.util.Random;

public final class MatchSimulator {
    /**
     * Indexed by tactics[2] and added to the on-target chance in attack states 1 and 2.
     */
    private static final int[] balanceShifts = {30, 20, 10, -10, -30};
    public Team[] teams;
    public Career career;
    /**
     * Team 0's pressure on 0..1000; team 1's is 1000 minus it, and 500 is the reset value.
     */
    public int tension;
    /**
     * Tick on which the match ends: 181..191 at the start, extended one tick at a time up to 199
     * while an attack is unresolved.
     */
    public int limit;
    /**
     * Drift added to tension per smooth update, about ±25 plus noise from setShift; positive
     * favours team 0.
     */
    public int shift;
    public int offset;
    public int cooldown;
    /**
     * Ticks since the last setShift or successful attack step; tick returns true only when it is
     * zero, apart from its early returns.
     */
    public int idleTicks;
    /**
     * Event text shows clock / 2, so each tick is half of that unit; tick 90 resets tension and
     * calls recover.
     */
    public int clock;
    /**
     * 0 is idle, 1 and 2 are build-up steps for side, 3 is a shot waiting to be taken.
     */
    public int state;
    public int[] goals = new int[2];
    public int[] attempts;
    public int[] fouls;
    public long[] bonus;
    /**
     * Copied from computeStats; index 0 is read from the keeper's side in the goal roll, and 1..3
     * pair with weights slots 0..2.
     */
    public long[][] stats;
    /**
     * Per-team multipliers for outfield positions 1..3, stored at slot position - 1 and rebuilt by
     * every refreshRates call.
     */
    public long[][] weights;
    public long totalTension;
    public Random random = new Random();
    public Offer event;
    public Player attacker;
    public Player defender;
    /**
     * True for a shot set up from an event; it selects the penalty save and goal rolls and the "
     * (pen)" label.
     */
    public boolean attacking;
    public boolean shotOnTarget;
    public boolean flagged;
    public int side;
    /**
     * Result of the last attack step (1 or 2 lost, 4 saved, 5 missed); while nonzero it blocks
     * tension updates and new attacks, and it extends limit.
     */
    public int pending;
    public int cooldownTimer;
    /**
     * Index of the team opposite the boosted one, or -1 when neither is boosted.
     */
    public int favoured;
    private static final int[][] styleDeltas = {{5, -15, 10}, {10, 0, -10}, {20, -5, -15}, {0, 0, 0}, {-5, -5, 10}, {-15, -15, 25}};
    private static final int[][] tacticDeltas = {{-10, 5, 5}, {4, 0, 0}, {8, 5, 5}, {20, 15, 10}};
    private static final int[][] defenceDeltas = {{-5, 0, 5}, {-4, 8, -4}, {-15, 0, 15}, {0, 0, 0}, {15, -5, -15}};
    private static final int[] teamBias = {5, -15, 10};
    /**
     * Per-tick chances out of 900000, indexed by tactics[3]: thresholds for action 5,
     * riskThresholds for a booking and then a dismissal.
     */
    private static final int[] thresholds = {2000, 4000, 7000};
    private static final int[][] riskThresholds = {{300, 50}, {1000, 250}, {3200, 800}};

    public MatchSimulator() {
        this.stats = new long[2][4];
        this.bonus = new long[2];
        this.weights = new long[2][3];
        this.attempts = new int[2];
        this.fouls = new int[2];
    }

    /**
     * Sums three bell-shaped terms peaking at 300, 450 and 600, each scaled by stats and weights;
     * value below 300 + 50 * idx is raised to that floor. For value 500 the factors are 800, 950
     * and 900.
     */
    private int weightedValue(int team, long value) {
        int sum = 0;
        for (int idx = 0; idx < 3; idx++) {
            sum = (int) ((long) sum + (1000L - Math.abs(Math.max(value, 300 + 50 * idx) - (300 + 150 * idx))) * this.stats[team][idx + 1] * this.weights[team][idx]);
        }
        return sum;
    }

    /**
     * Must run after teams, career, clock and limit are set, since the bonus doubling reads limit
     * - clock.
     */
    public final void refreshRates() {
        int team;
        for (team = 0; team < 2; team++) {
            for (int slot = 0; slot < 3; slot++) {
                // A trailing team gains 10 weight per goal behind; team 0 starts at 100 and team 1
                // at 85.
                int gap = Math.max(this.goals[(team + 1) % 2] - this.goals[team], 0) * 10;
                this.weights[team][slot] = (team == 0 ? 100 : 85) + gap;
                if (this.teams[team].boosted) {
                    // With progress 0 this adds 22 - 28 = -6; with progress 3250 it adds 22 - 10 =
                    // +12.
                    this.weights[team][slot] += 22 - 50000 / (this.career.progress + 1750);
                }
            }
        }
        for (team = 0; team < 2; team++) {
            int[] values = this.teams[team].computeStats();
            for (int slot = 0; slot < this.stats[team].length; slot++) {
                this.stats[team][slot] = values[slot];
            }
            for (int slot = 0; slot < 3; slot++) {
                this.weights[team][slot] += (long) styleDeltas[this.teams[team].tactics[1]][slot];
                if (this.teams[team].tactics[1] == 0) {
                    // Style 0 also feeds teamBias into the opponent's weights, not only
                    // styleDeltas into the team's own.
                    this.weights[(team + 1) % 2][slot] += (long) teamBias[slot];
                }
            }
            int bonusFactor = this.teams[team].positionCounts[1] > this.teams[(team + 1) % 2].positionCounts[3]
                    ? this.teams[team].tactics[4] == 0 ? 10 : 5
                    : this.teams[team].tactics[4] == 0 ? 8 : 15;
            // Integer division by 2 on the midfield term rounds toward zero, so a one-player gap
            // with factor 5 adds 2.
            this.weights[team][0] += (long) (bonusFactor * (this.teams[team].positionCounts[1] - this.teams[team].positionCounts[3]));
            int factor2 = this.teams[team].positionCounts[2] > this.teams[(team + 1) % 2].positionCounts[2]
                    ? this.teams[team].tactics[4] == 0 ? 10 : 5
                    : this.teams[team].tactics[4] == 0 ? 8 : 15;
            this.weights[team][1] += factor2 * (this.teams[team].positionCounts[2] - this.teams[(team + 1) % 2].positionCounts[2]) / 2;
            int[] wanted = this.teams[team].countPositions();
            for (int slot = 0; slot < 3; slot++) {
                // Each position lower than countPositions' entry costs 25 weight in that slot; a
                // higher count adds 25.
                this.weights[team][slot] -= 25 * (wanted[slot + 1] - this.teams[team].positionCounts[slot + 1]);
            }
            for (int slot = 0; slot < 3; slot++) {
                // Every player short of 11 on the pitch takes 15 off all three slots.
                this.weights[team][slot] -= (long) (15 * (11 - this.teams[team].playersOnPitch));
            }
            int form = 0;
            // form needs five non-null entries. form runs -5..5 and is worth 3 each.
            for (int game = 4; game >= 0; game--) {
                if (this.teams[team].form[game].equals("L")) {
                    form--;
                } else if (this.teams[team].form[game].equals("W")) {
                    form++;
                }
            }
            for (int slot = 0; slot < 3; slot++) {
                this.weights[team][slot] += (long) (form * 3);
            }
        }
        for (team = 0; team < 2; team++) {
            // pct is changed only when the opponent's tactics[5] is 0; otherwise the bonus uses
            // 100.
            int pct = 100;
            if (this.teams[(team + 1) % 2].tactics[5] == 0) {
                if (this.teams[(team + 1) % 2].positionCounts[1] < this.teams[team].positionCounts[3]) {
                    pct = 100 + 2 * (this.teams[team].positionCounts[1] - this.teams[(team + 1) % 2].positionCounts[3]);
                }
                pct = (int) ((long) pct + (this.stats[team][1] - 60L) / 5L);
            }
            // The + 1 keeps the divisor nonzero when the opponent's weights or stats are zero, and
            // the result never falls below 600.
            this.bonus[team] = Math.max(
                    (((this.weights[team][2] * this.stats[team][3] * 4L + this.weights[team][1] * this.stats[team][2] * 2L) * 2500L) * pct)
                            / (this.weights[(team + 1) % 2][0] * this.stats[(team + 1) % 2][1] * 2L
                               + this.weights[(team + 1) % 2][1] * this.stats[(team + 1) % 2][2] * 2L + 1L) / 60L,
                    600L);
            // In the last 30 ticks the bonus doubles (30 - remaining) / 10 + 1 times: once at 30
            // left, twice at 20, four times at 0.
            if (this.limit - this.clock <= 30) {
                for (int idx = 0; idx <= (30 - this.limit + this.clock) / 10; idx++) {
                    this.bonus[team] *= 2L;
                }
            }
        }
        for (team = 0; team < 2; team++) {
            for (int slot = 0; slot < 3; slot++) {
                this.weights[team][slot] += (long) tacticDeltas[this.teams[team].tactics[3]][slot];
            }
            // Defence style 0 adds a penalty when defenders are outnumbered by attackers, and
            // moves each slot by a third of that stat's distance from 60.
            if (this.teams[team].tactics[2] == 0) {
                if (this.teams[team].positionCounts[1] < this.teams[team].positionCounts[3]) {
                    this.weights[team][0] += (long) (10 * (this.teams[team].positionCounts[1] - this.teams[team].positionCounts[3]));
                }
                for (int slot = 0; slot < 3; slot++) {
                    this.weights[team][slot] += (this.stats[team][slot + 1] - 60L) / 3L;
                }
            }
            for (int slot = 0; slot < 3; slot++) {
                this.weights[team][slot] += (long) defenceDeltas[this.teams[team].tactics[2]][slot];
            }
        }
        // With matchFixed the non-favoured side's stats[1] is forced to 5, which lowers its term
        // in the favoured side's attack margin.
        if (this.career.matchFixed && this.favoured != -1) {
            this.stats[(this.favoured + 1) % 2][1] = 5L;
        }
    }

    public final void startMatch(Team[] teams) {
        // Initialise match state and rates
        this.teams = teams;
        for (int team = 0; team < 2; team++) {
            this.fouls[team] = 0;
            this.goals[team] = 0;
            this.attempts[team] = 0;
        }
        // Must come before refreshRates, which reads favoured at its end.
        this.favoured = teams[0].boosted ? 1 : (teams[1].boosted ? 0 : -1);
        this.totalTension = 0L;
        this.event = null;
        this.clock = 0;
        // nextInt() % 6 lies in -5..5, so limit starts at 181..191.
        this.limit = 186 + (this.random.nextInt() % 6);
        // Runs after clock and limit are set, so the bonus gets no end-of-match doubling at
        // kick-off.
        this.refreshRates();
        this.tension = 500;
        // Staggers the energy rotation in tick; 0..10.
        this.offset = Math.abs(this.random.nextInt() % 11);
        this.attacking = false;
        this.idleTicks = 0;
        this.pending = 0;
        this.cooldownTimer = 0;
    }

    /**
     * Codes outside 0..3 get the defender tag.
     */
    private static String positionTag(int position) {
        switch (position) {
            case 0:
                return "(G)";
            case 1:
                return "(D)";
            case 2:
                return "(M)";
            case 3:
                return "(A)";
        }
        return "(D)";
    }

    /**
     * Picks an on-pitch outfield player, weighting positions 1..3 by closeness of rating to 375,
     * 625 and 875 times the count there. For rating 1000 the per-player weights are 375, 625 and
     * 875.
     */
    public final Player pickAttacker(int team, int rating) {
        int total = 0;
        for (int pos = 1; pos < 4; pos++) {
            total += (1000 - Math.abs(pos * 250 + 125 - rating)) * this.teams[team].positionCounts[pos];
        }
        // total must be nonzero or the modulo throws ArithmeticException.
        int roll = Math.abs(this.random.nextInt() % total);
        for (int pos = 1; pos < 4; pos++) {
            if ((roll -= (1000 - Math.abs(pos * 250 + 125 - rating)) * this.teams[team].positionCounts[pos]) < 0) {
                // The index counts only players with status 1 at that position, so positionCounts
                // must match the squad or findPlayer returns null.
                return this.findPlayer(team, pos, Math.abs(this.random.nextInt() % this.teams[team].positionCounts[pos]));
            }
        }
        return null;
    }

    /**
     * index is decremented only for players who pass the status and position tests, so it counts
     * matches only.
     */
    private Player findPlayer(int team, int pos, int index) {
        for (int idx = 0; idx < this.teams[team].players.size(); idx++) {
            Player player;
            if ((player = (Player) this.teams[team].players.elementAt(idx)).status != 1 || player.position != pos || index-- != 0) continue;
            return player;
        }
        return null;
    }

    /**
     * forward and backward are the two teams' pulls at their own pressure; smooth false gives a
     * fixed push toward side instead.
     */
    private void updateTension(boolean smooth) {
        int forward = this.weightedValue(0, this.tension);
        int backward = this.weightedValue(1, 1000 - this.tension);
        ++this.idleTicks;
        // nextInt() % 14 lies in -13..13, so after 13 idle ticks a new direction is always drawn;
        // setShift also resets idleTicks.
        if (this.shift == 0 || this.idleTicks > 6 && this.idleTicks > this.random.nextInt() % 14) {
            this.setShift((Math.abs(this.random.nextInt() % (forward + backward + 1)) <= forward ? 1 : -1) * 25);
        }
        int move = this.shift;
        if (this.limit - this.clock <= 30) {
            // In the last 30 ticks drift is scaled from 1.0 at 30 left up to 1.6 at 0 left.
            move = move * (16 - (this.limit - this.clock) / 5) / 10;
        }
        // The second term pulls toward 500: at tension 800 it adds -20.
        int noise = this.random.nextInt() % 40 + (500 - this.tension) / 15;
        if (smooth) {
            // Each smooth step moves at most 30 and keeps tension within 0..1000.
            this.tension = Math.max(Math.min(this.tension + Math.max(Math.min(move + noise, 30), -30), 1000), 0);
        } else {
            // Moves 5..9 toward side (up for side 0, down for side 1) plus a 1/50 pull toward 500.
            this.tension = Math.min(Math.max(this.tension + (5 + Math.abs(this.random.nextInt() % 5)) * (1 - this.side * 2) + (500 - this.tension) / 50, 0), 1000);
        }
    }

    public final boolean tick() {
        int eventFlag = 0;
        for (int team = 0; team < 2; team++) {
            // A team with under seven players forfeits. It is set one goal behind unless already
            // losing, loses 6 from stats[4], and limit ends the match now.
            if (this.teams[team].playersOnPitch >= 7) continue;
            if (this.goals[team] >= this.goals[(team + 1) % 2]) {
                this.goals[(team + 1) % 2] = this.goals[team] + 1;
            }
            this.teams[team].stats[4] -= 6;
            this.limit = this.clock;
            this.event = new Offer(team, 4, "Match cancelled", null, -1);
            return true;
        }
        // eventFlag stops a new attack from starting on the tick an event is handled.
        if (this.event != null) {
            eventFlag = 1;  // a pending event was handled this tick
            // After a goal event rates are recomputed; a counted goal resets to 500, a disallowed
            // one pushes toward the scorer.
            if (this.event.type == 2) {
                this.refreshRates();
                if (this.flagged) {
                    this.setShift(25 - this.side * 50);
                } else {
                    this.tension = 500;
                    this.setShift(0);
                }
            } else if (this.event.type == 0 && this.event.player.bookings == 2) {
                this.event = this.applyAction(this.event.team, 1, this.event.player);
                return true;
            } else if (this.event.type != 3 && Math.abs(this.random.nextInt() % 100) < (this.event.type == 1 ? 20 : (this.event.type == 5 ? 3 : 8))) {
                this.event = this.applyAction((this.event.team + 1) % 2, 3, this.pickAttacker((this.event.team + 1) % 2, (this.event.team + 1) % 2 == 0 ? this.tension : 1000 - this.tension));
                return true;
            } else {
                // After an injury the injured team gets the chance, otherwise the opponent; a set
                // shot follows if that team was already in state 2 or, at over 550 pressure, with
                // 30% chance.
                int who = this.event.type == 3 ? this.event.team : (this.event.team + 1) % 2;
                if (this.state == 2 && this.side == who
                    || (who == 0 ? this.tension : 1000 - this.tension) > 550 && Math.abs(this.random.nextInt() % 100) < 30) {
                    this.state = 3;
                    this.cooldown = 5;
                    this.side = who;
                    this.attacking = true;
                    this.attacker = this.pickAttacker(this.side, 1000);
                    this.event = null;
                    return true;
                }
            }
            this.state = 0;
            this.event = null;
        }
        // Set shots wait out cooldown without moving tension; starting from 5 this gives five
        // quiet ticks.
        if ((this.state == 3 || this.attacking) && this.cooldown-- > 0) {
            return false;
        }
        // Cooldown is decremented even when the test fails, so it ends below zero; states 1 and 2
        // push tension toward side while waiting.
        if (this.state != 0 && this.cooldown-- > 0) {
            this.updateTension(false);
            return false;
        }
        if (this.pending != 0) {
            this.pending = 0;
            this.attacking = false;
        }
        switch (this.state) {
            case 1:
            case 2:
                // Margin compares side's attacking stat and weight with the opponent's defending
                // ones.
                long margin = this.stats[this.side][3] * this.weights[this.side][2] - this.stats[(this.side + 1) % 2][1] * this.weights[(this.side + 1) % 2][0];
                this.defender = this.attacker;
                int chance = (this.teams[this.side].tactics[1] == 1 ? 60 : 30) + balanceShifts[this.teams[this.side].tactics[2]];
                this.shotOnTarget = Math.abs(this.random.nextInt()) % 100 < chance;
                // Success needs 0..159 below margin + 110 clamped to 70..150; margin 0 gives 110
                // of 160.
                if (Math.abs(this.random.nextInt() % 160) < Math.min(Math.max(110L + margin, 70L), 150L)) {
                    this.idleTicks = 0;
                    this.state = this.state == 1 ? 2 : 3;
                    this.cooldown = 5;
                    if (this.shotOnTarget) {
                        this.attacker = this.pickAttacker(this.side, 900);
                    } else {
                        this.defender = this.pickAttacker((this.side + 1) % 2, 100);
                    }
                } else {
                    // A lost attack hands the opponent the ball and shifts tension away from side.
                    this.attacker = this.pickAttacker((this.side + 1) % 2, 250);
                    this.pending = this.state;
                    this.state = 0;
                    this.setShift(this.side * 50 - 25);
                }
                // If both picks are the same player the defender is picked again and the shot is
                // marked off target.
                if (this.defender == this.attacker) {
                    this.defender = this.pickAttacker((this.side + 1) % 2, 100);
                    this.shotOnTarget = false;
                }
                break;
            case 3:
                this.state = 0;
                Player player = null;
                // Until a goalkeeper is found, attacker holds the previous value; defender keeps
                // the shooter for the event text.
                this.defender = this.attacker;
                for (int idx = 0; idx < this.teams[(this.side + 1) % 2].players.size(); idx++) {
                    if ((player = (Player) this.teams[(this.side + 1) % 2].players.elementAt(idx)).position != 0 || player.status != 1)
                        continue;
                    this.attacker = player;
                    break;
                }
                this.setShift(25 - this.side * 50);
                // A penalty is saved when 0..499 exceeds 380 plus keeper rating; open play when
                // 0..269 exceeds 140 plus it.
                if (this.attacking && Math.abs(this.random.nextInt() % 500) > 380 + this.attacker.rating || !this.attacking && Math.abs(this.random.nextInt() % 270) > 140 + this.attacker.rating) {
                    this.pending = 4;
                    ++this.fouls[this.side];
                    break;
                }
                // With matchFixed the favoured side always scores. Otherwise only one of the two
                // rolls applies: a penalty needs 0..399 at most 400 minus the keeper side's
                // stats[0], and open play needs at most 320 minus it.
                if (this.career.matchFixed && this.favoured == this.side || (!this.attacking || Math.abs(this.random.nextInt() % 400) <= 400L - this.stats[(this.side + 1) % 2][0]) && (this.attacking || Math.abs(this.random.nextInt() % 400) <= 320L - this.stats[(this.side + 1) % 2][0])) {
                    ++this.attempts[this.side];
                    // A 4% chance in open play marks the goal disallowed: attempts count it but
                    // goals do not.
                    this.flagged = !this.attacking && Math.abs(this.random.nextInt() % 100) < 4;
                    if (!this.flagged) {
                        ++this.goals[this.side];
                    }
                    this.event = new Offer(this.side, 2, "(" + this.clock / 2 + ") " + this.defender.name + (this.attacking ? " (pen)" : ""), this.defender, this.clock / 2);
                    return true;
                }
                ++this.attempts[this.side];
                this.pending = 5;
                break;
        }
        for (int team = 0; team < 2; team++) {
            int idx = 0;
            // Each tick drains one on-pitch player per team, the countdown-th one; offset 3 at
            // clock 10 picks the third. Energy never drops below 9.
            int countdown = (this.offset + this.clock) % 11;
            while (idx < this.teams[team].players.size()) {
                Player player;
                if ((player = (Player) this.teams[team].players.elementAt(idx++)).status != 1 || countdown-- != 0) continue;
                player.energy = Math.max(player.energy - (player.position == 0 ? 1 : 2), 9);
                break;
            }
            // Doubles the bonus again when 30, 20, 10 or 0 ticks remain.
            if (this.limit - this.clock > 30 || (this.limit - this.clock) % 10 != 0) continue;
            this.bonus[team] = this.bonus[team] * 2L;
        }
        if (this.cooldownTimer > 0) {
            --this.cooldownTimer;
        }
        if (++this.clock == 90) {
            this.state = 0;
            this.tension = 500;
            this.setShift(0);
            for (int team = 0; team < 2; team++) {
                this.teams[team].recover(true);
            }
        } else if (this.clock == this.limit && (this.state != 0 || this.pending != 0) && this.limit < 199) {
            ++this.limit;
        }
        this.totalTension += (long)this.tension;
        // These ticks always return true before any new event is rolled.
        if (this.clock < 2 || this.clock == 90 || this.clock == 91 || this.clock == this.limit) {
            return true;
        }
        if (this.state == 0 && this.pending == 0) {
            this.updateTension(true);
        }
        // A random first team keeps either side from always getting the first roll.
        int start = Math.abs(this.random.nextInt() % 2);
        for (int team = 0; team < 2; team++) {
            int side2 = (start + team) % 2;
            int pressure = side2 == 0 ? this.tension : 1000 - this.tension;
            int mult = this.teams[side2].tactics[4] == 0 ? 120 : 100;
            // Tactics[4] 0 raises every event chance by 20%: 2000 becomes 2400 of 900000.
            if (this.rollChance((long)(thresholds[this.teams[side2].tactics[3]] * mult / 100))) {
                this.event = this.applyAction(side2, 5, this.pickAttacker(side2, pressure));
                return true;
            }
            for (int band = 0; band < 2; band++) {
                if (!this.rollChance((long)(riskThresholds[this.teams[side2].tactics[3]][band] * mult / 100))) continue;
                this.event = this.applyAction(side2, band == 0 ? 0 : 1, this.pickAttacker(side2, pressure));
                return true;
            }
        }
        for (int team = 0; team < 2; team++) {
            int side3 = (start + team) % 2;
            int pressure = side3 == 0 ? this.tension : 1000 - this.tension;
            // A later iteration always fails, since the first success sets state, so at most one
            // attack starts per tick. Example: 0 goals, pressure 600 and bonus 600 give 6 * 600 *
            // 600 / 500 = 4320 of 900000.
            if (this.state != 0 || this.pending != 0 || pressure <= 480 || this.cooldownTimer != 0 || eventFlag != 0 || !this.rollChance(Math.max(6 - this.goals[side3], 0) * pressure * this.bonus[side3] / 500L)) continue;
            this.attacking = false;
            this.cooldownTimer = 2;
            this.setShift(25 - side3 * 50);
            // Above 650 pressure there is a 30% chance of skipping straight to state 2.
            this.state = pressure > 650 && Math.abs(this.random.nextInt() % 100) < 30 ? 2 : 1;
            this.side = side3;
            this.attacker = this.pickAttacker(side3, 800);
            this.defender = this.pickAttacker(side3, 800);
            if (this.defender == this.attacker) {
                this.defender = null;
            }
            this.cooldown = 5;
        }
        if (this.idleTicks != 0) {
            return false;
        }
        return true;
    }

    /**
     * Succeeds with probability threshold / 900000 for thresholds in range.
     */
    private boolean rollChance(long threshold) {
        if (Math.abs(this.random.nextInt() % 900000) < threshold) {
            return true;
        }
        return false;
    }

    private void setShift(int amount) {
        // nextInt() % 10 adds -9..9 of noise.
        this.shift = amount + this.random.nextInt() % 10;
        this.idleTicks = 0;
    }

    private Offer applyAction(int team, int action, Player player) {
        this.state = 0;
        // Injuries shift tension away from the injured team; other actions shift it toward the
        // acting team.
        this.setShift((50 * team - 25) * (action == 3 ? 1 : -1));
        if (action == 1) {
            player.status = 4;
            player.weeksOut += 4;
            --this.teams[team].playersOnPitch;
            --this.teams[team].positionCounts[player.position];
        } else if (action == 0) {
            ++player.bookings;
            ++player.totalBookings;
        } else if (action == 3) {
            player.status = 3;
            player.weeksOut = Math.abs(this.random.nextInt() % 5) + 1;
            --this.teams[team].playersOnPitch;
            --this.teams[team].positionCounts[player.position];
        }
        Offer offer = new Offer(team, action, (action == 3 ? "(Inj)" : MatchSimulator.positionTag(player.position)) + " " + player.name, player, -1);
        // Teams other than the managed one substitute injured players automatically
        if (action == 3 && this.teams[team] != this.career.userTeam && this.teams[team].subsUsed++ < 3) {
            Player replacement = null;
            int idx = 0;
            // Takes the first squad player of the injured player's position whose status is 0 or
            // 2.
            while (idx < this.teams[team].players.size() && ((replacement = (Player) this.teams[team].players.elementAt(idx)).status != 0 && replacement.status != 2 || replacement.position != player.position)) {
                replacement = null;
                ++idx;
            }
            if (replacement == null) {
                // With none available a new player is made from a random reserve name at the
                // team's strength and added to the squad.
                replacement = new Player((String) this.teams[team].reserveNames.elementAt(Math.abs(this.random.nextInt() % this.teams[team].reserveNames.size())), this.teams[team].strength, player.position);
                Team.addToList(replacement, this.teams[team].players);
                replacement.generated = true;
            }
            replacement.status = 1;
            ++this.teams[team].positionCounts[replacement.position];
            ++this.teams[team].playersOnPitch;
        }
        // Squad counts may have changed, so weights and bonus are rebuilt before the event is
        // returned.
        this.refreshRates();
        return offer;
    }
}
