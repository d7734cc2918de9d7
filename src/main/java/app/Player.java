package app;

import java.util.Vector;

/**
 * A footballer. Positions: 0 goalkeeper, 1 defender, 2 midfielder, 3 attacker. Status: 0 resting,
 * 1 playing, 2 substitute, 3 injured, 4 suspended.
 */
public final class Player {
	public String name;
	public Team club;
	/**
	 * Skill, 1..100.
	 */
	public int rating;
	public int position;
	/**
	 * 1..99; the save stores age - 1 in two digits.
	 */
	public int age;
	/**
	 * Weeks left out injured or suspended.
	 */
	public int weeksOut;
	/**
	 * One digit, as saved.
	 */
	public int sharpness;
	/**
	 * Fitness, 0..100.
	 */
	public int energy;
	public int status;
	/**
	 * The line a starter plays in, which may differ from his position.
	 */
	public int slot;
	/**
	 * Listed on the team screen during a match.
	 */
	public boolean onPitch;
	public boolean subbedOff;
	/**
	 * Bookings in the current match; a second one sends him off.
	 */
	public int bookings;
	public int totalBookings;
	/**
	 * A reserve made up to fill a line-up; never in Career.players.
	 */
	public boolean generated;
	public int value;
	/**
	 * Weekly wage, 5% of value.
	 */
	public int wage;
	/**
	 * The asking price of a listed player, or the bid of the club in bidder.
	 */
	public int offer;
	/**
	 * The price the offer is measured against: refusals raise the asking price to at most 124%
	 * of it, and a bidder gives up at 120%.
	 */
	public int maxPrice;
	public int contractYears;
	public int currentWage;
	public int baseWage;
	/**
	 * The club bidding for a user player, or null.
	 */
	public Team bidder;
	/**
	 * On the transfer market this week (pool players only).
	 */
	public boolean listed;

	/**
	 * The club and rating he joined with, restored by reset.
	 */
	private Team joinedClub;
	private int joinedRating;

	public Player(String name, int rating, int position) {
		this.name = name;
		this.rating = rating;
		this.position = position;
		slot = position;
		age = 18 + rating % 15;
		sharpness = 5;
		energy = 100;
		derivePrice();
	}

	/**
	 * Value grows with the square of the rating: 50 gives $25,000, 90 gives $81,000.
	 */
	private void derivePrice() {
		value = rating * rating * 10;
		wage = value / 20;
		baseWage = wage;
		currentWage = wage;
	}

	/**
	 * Puts him in the team's squad and remembers it for reset. The pool is left to the caller:
	 * computer players are added to it before joining, the user's never.
	 */
	public void join(Team team, int index, Vector pool) {
		club = team;
		Team.addToList(this, team.players);
		joinedClub = team;
		joinedRating = rating;
	}

	/**
	 * Back to the state he joined in, in the squad of the club he joined (Team.reset has emptied
	 * it), and in the pool exactly when that club is not the user's.
	 */
	public void reset(Vector pool) {
		club = joinedClub;
		Team.addToList(this, club.players);
		rating = joinedRating;
		derivePrice();
		energy = 100;
		status = 0;
		slot = position;
		weeksOut = 0;
		bookings = 0;
		totalBookings = 0;
		subbedOff = false;
		onPitch = false;
		listed = false;
		bidder = null;
		offer = 0;
		maxPrice = 0;
		contractYears = 0;
		if (club.isUser) {
			pool.removeElement(this);
		} else if (!pool.contains(this)) {
			pool.addElement(this);
		}
	}
}
