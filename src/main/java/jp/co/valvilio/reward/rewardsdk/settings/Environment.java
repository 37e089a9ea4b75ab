/*
 * Names the three deployment targets; AppConfig compares against LOCAL to choose ports.
 */
package jp.co.valvilio.reward.rewardsdk.settings;

public enum Environment {
    LOCAL,
    STG,
    PRO
}
