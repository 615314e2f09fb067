package com.model;

/**
 * A survey offer (survey collection).
 */
public class SurveyModel {
}
