package com.model;

/**
 * A game check-in counter, kept like the video session: sessions so far today and the time of the
 * last one.
 */
public class GameSessionModel extends VideoSessionModel {
}
