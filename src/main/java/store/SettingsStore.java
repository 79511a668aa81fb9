package store;

import app.device.DeviceInfo;

/**
 * The app's settings store: what the scooter last reported, one LiveValue each, filled by the scooter
 * link and observed by the screens. A value the screens know under several names answers to each.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();
    // The scooter the app is connected to.
    private volatile DeviceInfo device = new DeviceInfo();

    // the profile being edited, 1 to 3 (o is 1, 60 or 119): its registers fill the profile values below
    private final LiveValue<Integer> editingProfile = new LiveValue<>(1);
    // profile triggers 0xB2 to 0xB9: the active profile (1 to 3), then 0 (off) or a profile each
    private final LiveValue<Integer> activeProfileTrigger = new LiveValue<>(1);
    private final LiveValue<Integer> bootProfile = new LiveValue<>(0);
    private final LiveValue<Integer> bootBrakeProfile = new LiveValue<>(0);
    private final LiveValue<Integer> bootThrottleProfile = new LiveValue<>(0);
    private final LiveValue<Integer> bootThrottleBrakeProfile = new LiveValue<>(0);
    private final LiveValue<Integer> brakeButtonProfile = new LiveValue<>(0);
    private final LiveValue<Integer> brakeDoubleButtonProfile = new LiveValue<>(0);
    private final LiveValue<Integer> brakeThrottleProfile = new LiveValue<>(0);
    // 0xBA, four registers: the custom profile sequence
    private final LiveValue<Long> leverSequence = new LiveValue<>(0L);
    // 0xED, the error-suppression flags, with its bits 0 to 7
    private final LiveValue<Integer> globalFlags = new LiveValue<>(0);
    private final LiveValue<Boolean> noErrorRaising = new LiveValue<>(false);
    private final LiveValue<Boolean> bmsTempErrors = new LiveValue<>(false);
    private final LiveValue<Boolean> bmsGeneralErrors = new LiveValue<>(false);
    private final LiveValue<Boolean> motorTempErrors = new LiveValue<>(false);
    private final LiveValue<Boolean> motorGeneralErrors = new LiveValue<>(false);
    private final LiveValue<Boolean> escTempErrors = new LiveValue<>(false);
    private final LiveValue<Boolean> escGeneralErrors = new LiveValue<>(false);
    private final LiveValue<Boolean> throttleBrakeErrors = new LiveValue<>(false);
    // 0xFE, the system flags, with its bits 1 to 4 and 6 to 8
    private final LiveValue<Integer> systemFlags = new LiveValue<>(0);
    private final LiveValue<Boolean> noChargingMode = new LiveValue<>(false);
    private final LiveValue<Boolean> spoofBmsVersion = new LiveValue<>(false);
    private final LiveValue<Boolean> spoofBleVersion = new LiveValue<>(false);
    private final LiveValue<Boolean> switchOffMotorNoInput = new LiveValue<>(false);
    private final LiveValue<Boolean> brakeLightOnThrottleRelease = new LiveValue<>(false);
    private final LiveValue<Boolean> keySwitchUsage = new LiveValue<>(false);
    private final LiveValue<Boolean> newMaxMotors = new LiveValue<>(false);
    // 0xF1
    private final LiveValue<Integer> pwmFrequency = new LiveValue<>(0);
    // 0xF2: [Kd, lower limit]
    private final LiveValue<Integer> speedControlKd = new LiveValue<>(0);
    private final LiveValue<Integer> speedControlLowerLimit = new LiveValue<>(0);
    // 0xF3: [Kp, Ki]
    private final LiveValue<Integer> speedControlKp = new LiveValue<>(0);
    private final LiveValue<Integer> speedControlKi = new LiveValue<>(0);
    // 0xF4: brake hall sensor [min, max]
    private final LiveValue<Integer> minBrakeValue = new LiveValue<>(0);
    private final LiveValue<Integer> maxBrakeValue = new LiveValue<>(0);
    // 0xF5: throttle hall sensor [min, max]
    private final LiveValue<Integer> minThrottleValue = new LiveValue<>(0);
    private final LiveValue<Integer> maxThrottleValue = new LiveValue<>(0);
    // 0xF6, 0xF7, 0xF8
    private final LiveValue<Integer> taillightBrightness = new LiveValue<>(0);
    private final LiveValue<Integer> autoShutdownIdle = new LiveValue<>(0);
    private final LiveValue<Integer> autoShutdownLocked = new LiveValue<>(0);
    // 0xF9, inches
    private final LiveValue<Float> wheelSize = new LiveValue<>(0f);
    // 0xFA
    private final LiveValue<Integer> bmsEmuBatteryConfig = new LiveValue<>(0);
    // 0xFB, volts
    private final LiveValue<Float> maxAdcVolts = new LiveValue<>(0f);
    // 0xFC, mAh
    private final LiveValue<Integer> bmsEmuBatteryCapacity = new LiveValue<>(0);
    // 0xFD, volts
    private final LiveValue<Float> bmsEmuMinCellVoltage = new LiveValue<>(0f);
    private final LiveValue<Float> bmsEmuMaxCellVoltage = new LiveValue<>(0f);
    // stock 0x19 and 0x1E: the model id and the live ADC voltage
    private final LiveValue<Integer> modelId = new LiveValue<>(0);
    private final LiveValue<Float> adcVoltage = new LiveValue<>(0f);
    // o+0 to o+15: the Eco, Drive and Sports throttle curves and the brake curve, four points each, in mA
    private final LiveValue<int[]> ecoThrottleCurve = new LiveValue<>(new int[4]);
    private final LiveValue<int[]> driveThrottleCurve = new LiveValue<>(new int[4]);
    private final LiveValue<int[]> sportsThrottleCurve = new LiveValue<>(new int[4]);
    private final LiveValue<int[]> brakeCurve = new LiveValue<>(new int[4]);
    // o+16, o+17, o+18: Sports, Drive, Eco [speed limit km/h, current smoothness in mA]
    private final LiveValue<Integer> sportsSpeedLimit = new LiveValue<>(0);
    private final LiveValue<Float> sportsCurrentRaising = new LiveValue<>(0f);
    private final LiveValue<Integer> driveSpeedLimit = new LiveValue<>(0);
    private final LiveValue<Float> driveCurrentRaising = new LiveValue<>(0f);
    private final LiveValue<Integer> ecoSpeedLimit = new LiveValue<>(0);
    private final LiveValue<Float> ecoCurrentRaising = new LiveValue<>(0f);
    // o+19: [motor start speed, brake boost]
    private final LiveValue<Integer> motorStartSpeed = new LiveValue<>(0);
    private final LiveValue<Integer> brakeBoost = new LiveValue<>(0);
    // o+20: [brake light flash value (the screen shows 255 less it), brake light mode]
    private final LiveValue<Integer> brakeLightFrequency = new LiveValue<>(0);
    private final LiveValue<Integer> brakeLightMode = new LiveValue<>(0);
    // o+21, the profile flags, with its bits 0 to 15
    private final LiveValue<Integer> profileFlags = new LiveValue<>(0);
    private final LiveValue<Boolean> swapButtonFunction = new LiveValue<>(false);
    private final LiveValue<Boolean> noPowerBeep = new LiveValue<>(false);
    private final LiveValue<Boolean> alwaysOnHeadlight = new LiveValue<>(false);
    private final LiveValue<Boolean> alwaysActiveBrake = new LiveValue<>(false);
    private final LiveValue<Boolean> sModeOnly = new LiveValue<>(false);
    private final LiveValue<Boolean> ecoSpeedBased = new LiveValue<>(false);
    private final LiveValue<Boolean> driveSpeedBased = new LiveValue<>(false);
    private final LiveValue<Boolean> sportsSpeedBased = new LiveValue<>(false);
    private final LiveValue<Boolean> forceSpeedBasedCc = new LiveValue<>(false);
    private final LiveValue<Boolean> incDecCc = new LiveValue<>(false);
    private final LiveValue<Boolean> useThrottlePositionInSpeedBased = new LiveValue<>(false);
    private final LiveValue<Boolean> fwkSport = new LiveValue<>(false);
    private final LiveValue<Boolean> fwkDrive = new LiveValue<>(false);
    private final LiveValue<Boolean> fwkEco = new LiveValue<>(false);
    private final LiveValue<Boolean> autohold = new LiveValue<>(false);
    private final LiveValue<Boolean> autoholdBeeps = new LiveValue<>(false);
    // o+22: [idle dash, main dash]; o+23: [alternating dash, battery bar]
    private final LiveValue<Integer> idleDashData = new LiveValue<>(0);
    private final LiveValue<Integer> mainDashData = new LiveValue<>(0);
    private final LiveValue<Integer> altDashData = new LiveValue<>(0);
    private final LiveValue<Integer> batteryBarData = new LiveValue<>(0);
    // o+24: [cruise control mode, beep on]; o+25: [delay s, beep off]
    private final LiveValue<Integer> ccMode = new LiveValue<>(0);
    private final LiveValue<Integer> ccBeep = new LiveValue<>(0);
    private final LiveValue<Integer> ccDelay = new LiveValue<>(0);
    private final LiveValue<Integer> ccBeepOff = new LiveValue<>(0);
    // o+26: [initial mode, profile beep]
    private final LiveValue<Integer> initMode = new LiveValue<>(0);
    private final LiveValue<Integer> profileBeepType = new LiveValue<>(0);
    // o+27: [brake min speed, brake overshoot current]
    private final LiveValue<Integer> brakeMinSpeed = new LiveValue<>(0);
    private final LiveValue<Integer> brakeOvershootCurrent = new LiveValue<>(0);
    // o+28: [cruise speed-change time in tenths of a second (and in seconds), autobraking current]
    private final LiveValue<Float> speedChangeTime = new LiveValue<>(0f);
    private final LiveValue<Float> increaseTime = new LiveValue<>(0f);
    private final LiveValue<Integer> autoBraking = new LiveValue<>(0);
    // o+29: [field weakening start speed, initial current]; o+30: [variable current in mA/km/h, second byte]
    private final LiveValue<Integer> fwkMinSpeed = new LiveValue<>(0);
    private final LiveValue<Integer> fwkInitCurrent = new LiveValue<>(0);
    private final LiveValue<Integer> fwkVarCurrent = new LiveValue<>(0);
    private final LiveValue<Integer> fwkVarCurrentPairedValue = new LiveValue<>(0);
    // o+31: [Id max, Iq max]; o+32: [Iq compensation %, acceleration boost %]
    private final LiveValue<Integer> idMax = new LiveValue<>(0);
    private final LiveValue<Integer> iqMax = new LiveValue<>(0);
    private final LiveValue<Integer> iqCompensation = new LiveValue<>(0);
    private final LiveValue<Integer> accelerationBoost = new LiveValue<>(0);
    // o+33, the feature flags, with its bits 0 to 5
    private final LiveValue<Integer> featureFlags = new LiveValue<>(0);
    private final LiveValue<Boolean> overmodulationSports = new LiveValue<>(false);
    private final LiveValue<Boolean> overmodulationDrive = new LiveValue<>(false);
    private final LiveValue<Boolean> overmodulationEco = new LiveValue<>(false);
    private final LiveValue<Boolean> dpcSmootheningOff = new LiveValue<>(false);
    private final LiveValue<Boolean> fwkAuto = new LiveValue<>(false);
    private final LiveValue<Boolean> negativeStartSpeed = new LiveValue<>(false);
    // set when a read answer lands: the system settings, the profile triggers, the edited profile (its header, then all its controls)
    private final LiveValue<Boolean> generalSettingsLoaded = new LiveValue<>(false);
    private final LiveValue<Boolean> profileSettingsLoaded = new LiveValue<>(false);
    private final LiveValue<Boolean> batteryDataLoaded = new LiveValue<>(false);
    private final LiveValue<Boolean> motorDataLoaded = new LiveValue<>(false);
    // a system interaction's result: 0 done, 1 failed, 2 none pending
    private final LiveValue<Integer> operationResult = new LiveValue<>(2);

    public static SettingsStore getInstance() {
        return instance;
    }

    // The same store, under the names the settings screen enters it by.
    public static SettingsStore getProfileSettings() {
        return instance;
    }

    public static SettingsStore getDeviceSettings() {
        return instance;
    }

    public static SettingsStore scooter() {
        return instance;
    }

    public static SettingsStore session() {
        return instance;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public LiveValue<Integer> editingProfile() { return editingProfile; }
    public LiveValue<Integer> getActiveProfile() { return editingProfile; }
    public LiveValue<Integer> selectedProfile() { return editingProfile; }
    public LiveValue<Integer> getSelectedProfile() { return editingProfile; }
    public LiveValue<Integer> activeProfile() { return editingProfile; }
    public LiveValue<Integer> activeProfileTrigger() { return activeProfileTrigger; }
    public LiveValue<Integer> bootProfile() { return bootProfile; }
    public LiveValue<Integer> bootBrakeProfile() { return bootBrakeProfile; }
    public LiveValue<Integer> bootThrottleProfile() { return bootThrottleProfile; }
    public LiveValue<Integer> bootThrottleBrakeProfile() { return bootThrottleBrakeProfile; }
    public LiveValue<Integer> brakeButtonProfile() { return brakeButtonProfile; }
    public LiveValue<Integer> brakeDoubleButtonProfile() { return brakeDoubleButtonProfile; }
    public LiveValue<Integer> brakeThrottleProfile() { return brakeThrottleProfile; }
    public LiveValue<Long> leverSequence() { return leverSequence; }
    public LiveValue<Integer> globalFlags() { return globalFlags; }
    public LiveValue<Integer> getGlobalFlags() { return globalFlags; }
    public LiveValue<Boolean> noErrorRaising() { return noErrorRaising; }
    public LiveValue<Boolean> bmsTempErrors() { return bmsTempErrors; }
    public LiveValue<Boolean> bmsGeneralErrors() { return bmsGeneralErrors; }
    public LiveValue<Boolean> motorTempErrors() { return motorTempErrors; }
    public LiveValue<Boolean> motorGeneralErrors() { return motorGeneralErrors; }
    public LiveValue<Boolean> escTempErrors() { return escTempErrors; }
    public LiveValue<Boolean> escGeneralErrors() { return escGeneralErrors; }
    public LiveValue<Boolean> throttleBrakeErrors() { return throttleBrakeErrors; }
    public LiveValue<Integer> systemFlags() { return systemFlags; }
    public LiveValue<Integer> getSystemFlags() { return systemFlags; }
    public LiveValue<Integer> getExtraGlobalFlags() { return systemFlags; }
    public LiveValue<Integer> bitMask() { return systemFlags; }
    public LiveValue<Boolean> noChargingMode() { return noChargingMode; }
    public LiveValue<Boolean> spoofBmsVersion() { return spoofBmsVersion; }
    public LiveValue<Boolean> spoofBleVersion() { return spoofBleVersion; }
    public LiveValue<Boolean> switchOffMotorNoInput() { return switchOffMotorNoInput; }
    public LiveValue<Boolean> brakeLightOnThrottleRelease() { return brakeLightOnThrottleRelease; }
    public LiveValue<Boolean> keySwitchUsage() { return keySwitchUsage; }
    public LiveValue<Boolean> newMaxMotors() { return newMaxMotors; }
    public LiveValue<Integer> pwmFrequency() { return pwmFrequency; }
    public LiveValue<Integer> speedControlKd() { return speedControlKd; }
    public LiveValue<Integer> speedControlLowerLimit() { return speedControlLowerLimit; }
    public LiveValue<Integer> speedControlKp() { return speedControlKp; }
    public LiveValue<Integer> speedControlKi() { return speedControlKi; }
    public LiveValue<Integer> minBrakeValue() { return minBrakeValue; }
    public LiveValue<Integer> getMinBrake() { return minBrakeValue; }
    public LiveValue<Integer> maxBrakeValue() { return maxBrakeValue; }
    public LiveValue<Integer> getMaxBrake() { return maxBrakeValue; }
    public LiveValue<Integer> minThrottleValue() { return minThrottleValue; }
    public LiveValue<Integer> getMinThrottle() { return minThrottleValue; }
    public LiveValue<Integer> maxThrottleValue() { return maxThrottleValue; }
    public LiveValue<Integer> getMaxThrottle() { return maxThrottleValue; }
    public LiveValue<Integer> taillightBrightness() { return taillightBrightness; }
    public LiveValue<Integer> autoShutdownIdle() { return autoShutdownIdle; }
    public LiveValue<Integer> autoShutdownLocked() { return autoShutdownLocked; }
    public LiveValue<Float> wheelSize() { return wheelSize; }
    public LiveValue<Integer> bmsEmuBatteryConfig() { return bmsEmuBatteryConfig; }
    public LiveValue<Float> maxAdcVolts() { return maxAdcVolts; }
    public LiveValue<Float> maxAdcVoltage() { return maxAdcVolts; }
    public LiveValue<Integer> bmsEmuBatteryCapacity() { return bmsEmuBatteryCapacity; }
    public LiveValue<Integer> emuBatteryCapacity() { return bmsEmuBatteryCapacity; }
    public LiveValue<Float> bmsEmuMinCellVoltage() { return bmsEmuMinCellVoltage; }
    public LiveValue<Float> bmsEmuMaxCellVoltage() { return bmsEmuMaxCellVoltage; }
    public LiveValue<Integer> modelId() { return modelId; }
    public LiveValue<Float> adcVoltage() { return adcVoltage; }
    public LiveValue<int[]> ecoThrottleCurve() { return ecoThrottleCurve; }
    public LiveValue<int[]> driveThrottleCurve() { return driveThrottleCurve; }
    public LiveValue<int[]> sportsThrottleCurve() { return sportsThrottleCurve; }
    public LiveValue<int[]> brakeCurve() { return brakeCurve; }
    public LiveValue<Integer> sportsSpeedLimit() { return sportsSpeedLimit; }
    public LiveValue<Float> sportsCurrentRaising() { return sportsCurrentRaising; }
    public LiveValue<Integer> driveSpeedLimit() { return driveSpeedLimit; }
    public LiveValue<Float> driveCurrentRaising() { return driveCurrentRaising; }
    public LiveValue<Integer> ecoSpeedLimit() { return ecoSpeedLimit; }
    public LiveValue<Float> ecoCurrentRaising() { return ecoCurrentRaising; }
    public LiveValue<Integer> motorStartSpeed() { return motorStartSpeed; }
    public LiveValue<Integer> getMotorStartSpeed() { return motorStartSpeed; }
    public LiveValue<Integer> brakeBoostBaseRef() { return motorStartSpeed; }
    public LiveValue<Integer> brakeBoost() { return brakeBoost; }
    public LiveValue<Integer> startSpeedOption() { return brakeBoost; }
    public LiveValue<Integer> brakeLightFrequency() { return brakeLightFrequency; }
    public LiveValue<Integer> getBrakeLightFrequency() { return brakeLightFrequency; }
    public LiveValue<Integer> brakeLightPairedSetting() { return brakeLightFrequency; }
    public LiveValue<Integer> brakeLightMode() { return brakeLightMode; }
    public LiveValue<Integer> getBrakeLightMode() { return brakeLightMode; }
    public LiveValue<Integer> getBrakeLightPairedValue() { return brakeLightMode; }
    public LiveValue<Integer> profileFlags() { return profileFlags; }
    public LiveValue<Integer> controlFlags() { return profileFlags; }
    public LiveValue<Integer> getProfileFlags() { return profileFlags; }
    public LiveValue<Integer> modeConfig() { return profileFlags; }
    public LiveValue<Boolean> swapButtonFunction() { return swapButtonFunction; }
    public LiveValue<Boolean> getSwapButtonFunction() { return swapButtonFunction; }
    public LiveValue<Boolean> noPowerBeep() { return noPowerBeep; }
    public LiveValue<Boolean> getNoPowerBeep() { return noPowerBeep; }
    public LiveValue<Boolean> alwaysOnHeadlight() { return alwaysOnHeadlight; }
    public LiveValue<Boolean> getAlwaysOnHeadlight() { return alwaysOnHeadlight; }
    public LiveValue<Boolean> alwaysActiveBrake() { return alwaysActiveBrake; }
    public LiveValue<Boolean> getAlwaysActiveBrake() { return alwaysActiveBrake; }
    public LiveValue<Boolean> sModeOnly() { return sModeOnly; }
    public LiveValue<Boolean> getSModeOnly() { return sModeOnly; }
    public LiveValue<Boolean> ecoSpeedBased() { return ecoSpeedBased; }
    public LiveValue<Boolean> driveSpeedBased() { return driveSpeedBased; }
    public LiveValue<Boolean> sportsSpeedBased() { return sportsSpeedBased; }
    public LiveValue<Boolean> forceSpeedBasedCc() { return forceSpeedBasedCc; }
    public LiveValue<Boolean> getForceSpeedBasedCc() { return forceSpeedBasedCc; }
    public LiveValue<Boolean> incDecCc() { return incDecCc; }
    public LiveValue<Boolean> getIncDecCc() { return incDecCc; }
    public LiveValue<Boolean> useThrottlePositionInSpeedBased() { return useThrottlePositionInSpeedBased; }
    public LiveValue<Boolean> getUseThrottlePositionInSpeedBased() { return useThrottlePositionInSpeedBased; }
    public LiveValue<Boolean> fwkSport() { return fwkSport; }
    public LiveValue<Boolean> getFwkSport() { return fwkSport; }
    public LiveValue<Boolean> fwkDrive() { return fwkDrive; }
    public LiveValue<Boolean> getFwkDrive() { return fwkDrive; }
    public LiveValue<Boolean> fwkEco() { return fwkEco; }
    public LiveValue<Boolean> getFwkEco() { return fwkEco; }
    public LiveValue<Boolean> autohold() { return autohold; }
    public LiveValue<Boolean> getAutohold() { return autohold; }
    public LiveValue<Boolean> autoholdBeeps() { return autoholdBeeps; }
    public LiveValue<Boolean> getAutoholdBeeps() { return autoholdBeeps; }
    public LiveValue<Integer> idleDashData() { return idleDashData; }
    public LiveValue<Integer> getIdleDashData() { return idleDashData; }
    public LiveValue<Integer> mainDashData() { return mainDashData; }
    public LiveValue<Integer> getMainDashData() { return mainDashData; }
    public LiveValue<Integer> altDashData() { return altDashData; }
    public LiveValue<Integer> getAltDashData() { return altDashData; }
    public LiveValue<Integer> batteryBarData() { return batteryBarData; }
    public LiveValue<Integer> getBatteryBarData() { return batteryBarData; }
    public LiveValue<Integer> ccMode() { return ccMode; }
    public LiveValue<Integer> getCcMode() { return ccMode; }
    public LiveValue<Integer> ccType() { return ccMode; }
    public LiveValue<Integer> ccBeep() { return ccBeep; }
    public LiveValue<Integer> getCcBeep() { return ccBeep; }
    public LiveValue<Integer> ccDelay() { return ccDelay; }
    public LiveValue<Integer> getCcDelay() { return ccDelay; }
    public LiveValue<Integer> ccSecondSetting() { return ccDelay; }
    public LiveValue<Integer> ccBeepOff() { return ccBeepOff; }
    public LiveValue<Integer> getCcBeepOff() { return ccBeepOff; }
    public LiveValue<Integer> ccDelayRef() { return ccBeepOff; }
    public LiveValue<Integer> initMode() { return initMode; }
    public LiveValue<Integer> getInitMode() { return initMode; }
    public LiveValue<Integer> profileBeepType() { return profileBeepType; }
    public LiveValue<Integer> getProfileBeepType() { return profileBeepType; }
    public LiveValue<Integer> initBeep() { return profileBeepType; }
    public LiveValue<Integer> brakeMinSpeed() { return brakeMinSpeed; }
    public LiveValue<Integer> brakeMinSpeedRef() { return brakeMinSpeed; }
    public LiveValue<Integer> brakeOvershootCurrent() { return brakeOvershootCurrent; }
    public LiveValue<Integer> brakeOvershootRef() { return brakeOvershootCurrent; }
    public LiveValue<Float> speedChangeTime() { return speedChangeTime; }
    public LiveValue<Float> speedChangeTimeRef() { return speedChangeTime; }
    public LiveValue<Float> increaseTime() { return increaseTime; }
    public LiveValue<Float> getIncreaseTime() { return increaseTime; }
    public LiveValue<Integer> autoBraking() { return autoBraking; }
    public LiveValue<Integer> ccIncreaseTimeRef() { return autoBraking; }
    public LiveValue<Integer> fwkMinSpeed() { return fwkMinSpeed; }
    public LiveValue<Integer> getFwkMinSpeed() { return fwkMinSpeed; }
    public LiveValue<Integer> fwkInitCurrent() { return fwkInitCurrent; }
    public LiveValue<Integer> getFwkInitCurrent() { return fwkInitCurrent; }
    public LiveValue<Integer> fwkVarCurrent() { return fwkVarCurrent; }
    public LiveValue<Integer> getFwkVarCurrent() { return fwkVarCurrent; }
    public LiveValue<Integer> fwkVarCurrentPairedValue() { return fwkVarCurrentPairedValue; }
    public LiveValue<Integer> getFwkVarCurrentPairedValue() { return fwkVarCurrentPairedValue; }
    public LiveValue<Integer> idMax() { return idMax; }
    public LiveValue<Integer> getIdMax() { return idMax; }
    public LiveValue<Integer> iqMax() { return iqMax; }
    public LiveValue<Integer> getIqMax() { return iqMax; }
    public LiveValue<Integer> iqCompensation() { return iqCompensation; }
    public LiveValue<Integer> getIqCompensation() { return iqCompensation; }
    public LiveValue<Integer> accelerationBoost() { return accelerationBoost; }
    public LiveValue<Integer> getIqCompensationPairedValue() { return accelerationBoost; }
    public LiveValue<Integer> featureFlags() { return featureFlags; }
    public LiveValue<Integer> getExtraProfileFlags() { return featureFlags; }
    public LiveValue<Boolean> overmodulationSports() { return overmodulationSports; }
    public LiveValue<Boolean> getOvermodulationSports() { return overmodulationSports; }
    public LiveValue<Boolean> overmodulationDrive() { return overmodulationDrive; }
    public LiveValue<Boolean> getOvermodulationDrive() { return overmodulationDrive; }
    public LiveValue<Boolean> overmodulationEco() { return overmodulationEco; }
    public LiveValue<Boolean> getOvermodulationEco() { return overmodulationEco; }
    public LiveValue<Boolean> dpcSmootheningOff() { return dpcSmootheningOff; }
    public LiveValue<Boolean> getDpcSmootheningOff() { return dpcSmootheningOff; }
    public LiveValue<Boolean> fwkAuto() { return fwkAuto; }
    public LiveValue<Boolean> getFwkAuto() { return fwkAuto; }
    public LiveValue<Boolean> negativeStartSpeed() { return negativeStartSpeed; }
    public LiveValue<Boolean> getNegativeStartSpeed() { return negativeStartSpeed; }
    public LiveValue<Boolean> generalSettingsLoaded() { return generalSettingsLoaded; }
    public LiveValue<Boolean> profileSettingsLoaded() { return profileSettingsLoaded; }
    public LiveValue<Boolean> batteryDataLoaded() { return batteryDataLoaded; }
    public LiveValue<Boolean> getProfileUpdated() { return batteryDataLoaded; }
    public LiveValue<Boolean> motorDataLoaded() { return motorDataLoaded; }
    public LiveValue<Boolean> getSettingsUpdated() { return motorDataLoaded; }
    public LiveValue<Integer> operationResult() { return operationResult; }
}
