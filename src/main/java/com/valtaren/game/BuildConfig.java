package com.valtaren.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valtaren.game";
  public static final String BUILD_TYPE = "release";
  public static final String DIRICHLET_MEDIA_KEY = "dev-media-key";
  public static final String DIRICHLET_MEDIA_ID = "1000";
  public static final String DIRICHLET_MEDIA_NAME = "valtaren-dev";
  public static final String DIRICHLET_REWARD_SPEED2_SPACE_ID = "100001";
  public static final String DIRICHLET_REWARD_SPEED3_SPACE_ID = "100002";
  public static final String DIRICHLET_REWARD_CASH_SPACE_ID = "100003";
  public static final String DIRICHLET_REWARD_SETTLEMENT_PROFIT_SPACE_ID = "100004";
  public static final String DIRICHLET_REWARD_BRANCH_GRADE_S_SPACE_ID = "100005";
  public static final String DIRICHLET_REWARD_FRANCHISE_GRADE_S_SPACE_ID = "100006";
  public static final String DIRICHLET_REWARD_GLOBAL_RPS_RETRY_SPACE_ID = "100007";
  public static final String DIRICHLET_REWARD_PEAK_CANDIDATE_REFRESH_SPACE_ID = "100008";
  public static final String DIRICHLET_REWARD_NATIONAL_CANDIDATE_REFRESH_SPACE_ID = "100009";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.0.12";
  public static final String TAPTAP_CLIENT_ID = "valtaren-dev-client";
  public static final String TAPTAP_CLIENT_TOKEN = "valtaren-dev-token";
}
