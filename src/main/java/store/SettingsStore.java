package store;

import androidx.lifecycle.MutableLiveData;

import app.device.DeviceInfo;

/**
 * The app's settings store: what the scooter last reported, one MutableLiveData each, filled by
 * the scooter link and observed by the screens.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();
    // The scooter the app is connected to.
    private volatile DeviceInfo device = new DeviceInfo();

    // the profile being edited, 1 to 3 (o is 1, 60 or 119): its registers fill the profile values below
    private final MutableLiveData<Integer> editingProfile = new MutableLiveData<>(1);
    // profile triggers 0xB2 to 0xB9: the active profile (1 to 3), then 0 (off) or a profile each
    private final MutableLiveData<Integer> activeProfileTrigger = new MutableLiveData<>(1);
    private final MutableLiveData<Integer> bootProfile = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> bootBrakeProfile = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> bootThrottleProfile = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> bootThrottleBrakeProfile = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> brakeButtonProfile = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> brakeDoubleButtonProfile = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> brakeThrottleProfile = new MutableLiveData<>(0);
    // 0xBA, four registers: the custom profile sequence
    private final MutableLiveData<Long> leverSequence = new MutableLiveData<>(0L);
    // 0xED, the error-suppression flags, with its bits 0 to 7
    private final MutableLiveData<Integer> globalFlags = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> noErrorRaising = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> bmsTempErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> bmsGeneralErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> motorTempErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> motorGeneralErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> escTempErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> escGeneralErrors = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> throttleBrakeErrors = new MutableLiveData<>(false);
    // 0xFE, the system flags, with its bits 1 to 4 and 6 to 8
    private final MutableLiveData<Integer> systemFlags = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> noChargingMode = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> spoofBmsVersion = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> spoofBleVersion = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> switchOffMotorNoInput = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> brakeLightOnThrottleRelease = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> keySwitchUsage = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> newMaxMotors = new MutableLiveData<>(false);
    // 0xF1
    private final MutableLiveData<Integer> pwmFrequency = new MutableLiveData<>(0);
    // 0xF2: [Kd, lower limit]
    private final MutableLiveData<Integer> speedControlKd = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> speedControlLowerLimit = new MutableLiveData<>(0);
    // 0xF3: [Kp, Ki]
    private final MutableLiveData<Integer> speedControlKp = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> speedControlKi = new MutableLiveData<>(0);
    // 0xF4: brake hall sensor [min, max]
    private final MutableLiveData<Integer> minBrakeValue = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> maxBrakeValue = new MutableLiveData<>(0);
    // 0xF5: throttle hall sensor [min, max]
    private final MutableLiveData<Integer> minThrottleValue = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> maxThrottleValue = new MutableLiveData<>(0);
    // 0xF6, 0xF7, 0xF8
    private final MutableLiveData<Integer> taillightBrightness = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> autoShutdownIdle = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> autoShutdownLocked = new MutableLiveData<>(0);
    // 0xF9, inches
    private final MutableLiveData<Float> wheelSize = new MutableLiveData<>(0f);
    // 0xFA
    private final MutableLiveData<Integer> bmsEmuBatteryConfig = new MutableLiveData<>(0);
    // 0xFB, volts
    private final MutableLiveData<Float> maxAdcVolts = new MutableLiveData<>(0f);
    // 0xFC, mAh
    private final MutableLiveData<Integer> bmsEmuBatteryCapacity = new MutableLiveData<>(0);
    // 0xFD, volts
    private final MutableLiveData<Float> bmsEmuMinCellVoltage = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> bmsEmuMaxCellVoltage = new MutableLiveData<>(0f);
    // stock 0x19 and 0x1E: the model id and the live ADC voltage
    private final MutableLiveData<Integer> modelId = new MutableLiveData<>(0);
    private final MutableLiveData<Float> adcVoltage = new MutableLiveData<>(0f);
    // o+0 to o+15: the Eco, Drive and Sports throttle curves and the brake curve, four points each, in mA
    private final MutableLiveData<int[]> ecoThrottleCurve = new MutableLiveData<>(new int[4]);
    private final MutableLiveData<int[]> driveThrottleCurve = new MutableLiveData<>(new int[4]);
    private final MutableLiveData<int[]> sportsThrottleCurve = new MutableLiveData<>(new int[4]);
    private final MutableLiveData<int[]> brakeCurve = new MutableLiveData<>(new int[4]);
    // o+16, o+17, o+18: Sports, Drive, Eco [speed limit km/h, current smoothness in mA]
    private final MutableLiveData<Integer> sportsSpeedLimit = new MutableLiveData<>(0);
    private final MutableLiveData<Float> sportsCurrentRaising = new MutableLiveData<>(0f);
    private final MutableLiveData<Integer> driveSpeedLimit = new MutableLiveData<>(0);
    private final MutableLiveData<Float> driveCurrentRaising = new MutableLiveData<>(0f);
    private final MutableLiveData<Integer> ecoSpeedLimit = new MutableLiveData<>(0);
    private final MutableLiveData<Float> ecoCurrentRaising = new MutableLiveData<>(0f);
    // o+19: [motor start speed, brake boost]
    private final MutableLiveData<Integer> motorStartSpeed = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> brakeBoost = new MutableLiveData<>(0);
    // o+20: [brake light flash value (the screen shows 255 less it), brake light mode]
    private final MutableLiveData<Integer> brakeLightFrequency = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> brakeLightMode = new MutableLiveData<>(0);
    // o+21, the profile flags, with its bits 0 to 15
    private final MutableLiveData<Integer> profileFlags = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> swapButtonFunction = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> noPowerBeep = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> alwaysOnHeadlight = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> alwaysActiveBrake = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> sModeOnly = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> ecoSpeedBased = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> driveSpeedBased = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> sportsSpeedBased = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> forceSpeedBasedCc = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> incDecCc = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> useThrottlePositionInSpeedBased = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> fwkSport = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> fwkDrive = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> fwkEco = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> autohold = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> autoholdBeeps = new MutableLiveData<>(false);
    // o+22: [idle dash, main dash]; o+23: [alternating dash, battery bar]
    private final MutableLiveData<Integer> idleDashData = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> mainDashData = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> altDashData = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> batteryBarData = new MutableLiveData<>(0);
    // o+24: [cruise control mode, beep on]; o+25: [delay s, beep off]
    private final MutableLiveData<Integer> ccMode = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> ccBeep = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> ccDelay = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> ccBeepOff = new MutableLiveData<>(0);
    // o+26: [initial mode, profile beep]
    private final MutableLiveData<Integer> initMode = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> profileBeepType = new MutableLiveData<>(0);
    // o+27: [brake min speed, brake overshoot current]
    private final MutableLiveData<Integer> brakeMinSpeed = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> brakeOvershootCurrent = new MutableLiveData<>(0);
    // o+28: [cruise speed-change time in tenths of a second (and in seconds), autobraking current]
    private final MutableLiveData<Float> speedChangeTime = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> increaseTime = new MutableLiveData<>(0f);
    private final MutableLiveData<Integer> autoBraking = new MutableLiveData<>(0);
    // o+29: [field weakening start speed, initial current]; o+30: [variable current in mA/km/h, second byte]
    private final MutableLiveData<Integer> fwkMinSpeed = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> fwkInitCurrent = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> fwkVarCurrent = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> fwkVarCurrentPairedValue = new MutableLiveData<>(0);
    // o+31: [Id max, Iq max]; o+32: [Iq compensation %, acceleration boost %]
    private final MutableLiveData<Integer> idMax = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> iqMax = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> iqCompensation = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> accelerationBoost = new MutableLiveData<>(0);
    // o+33, the feature flags, with its bits 0 to 5
    private final MutableLiveData<Integer> featureFlags = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> overmodulationSports = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> overmodulationDrive = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> overmodulationEco = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> dpcSmootheningOff = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> fwkAuto = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> negativeStartSpeed = new MutableLiveData<>(false);
    // set when a read answer lands: the system settings, the profile triggers, the edited profile (its header, then all its controls)
    private final MutableLiveData<Boolean> generalSettingsLoaded = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> profileTriggersLoaded = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> profileUpdated = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> settingsUpdated = new MutableLiveData<>(false);
    // a system interaction's result: 0 done, 1 failed, 2 none pending
    private final MutableLiveData<Integer> operationResult = new MutableLiveData<>(2);

    public static SettingsStore getInstance() {
        return instance;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public MutableLiveData<Integer> editingProfile() { return editingProfile; }
    public MutableLiveData<Integer> activeProfileTrigger() { return activeProfileTrigger; }
    public MutableLiveData<Integer> bootProfile() { return bootProfile; }
    public MutableLiveData<Integer> bootBrakeProfile() { return bootBrakeProfile; }
    public MutableLiveData<Integer> bootThrottleProfile() { return bootThrottleProfile; }
    public MutableLiveData<Integer> bootThrottleBrakeProfile() { return bootThrottleBrakeProfile; }
    public MutableLiveData<Integer> brakeButtonProfile() { return brakeButtonProfile; }
    public MutableLiveData<Integer> brakeDoubleButtonProfile() { return brakeDoubleButtonProfile; }
    public MutableLiveData<Integer> brakeThrottleProfile() { return brakeThrottleProfile; }
    public MutableLiveData<Long> leverSequence() { return leverSequence; }
    public MutableLiveData<Integer> globalFlags() { return globalFlags; }
    public MutableLiveData<Boolean> noErrorRaising() { return noErrorRaising; }
    public MutableLiveData<Boolean> bmsTempErrors() { return bmsTempErrors; }
    public MutableLiveData<Boolean> bmsGeneralErrors() { return bmsGeneralErrors; }
    public MutableLiveData<Boolean> motorTempErrors() { return motorTempErrors; }
    public MutableLiveData<Boolean> motorGeneralErrors() { return motorGeneralErrors; }
    public MutableLiveData<Boolean> escTempErrors() { return escTempErrors; }
    public MutableLiveData<Boolean> escGeneralErrors() { return escGeneralErrors; }
    public MutableLiveData<Boolean> throttleBrakeErrors() { return throttleBrakeErrors; }
    public MutableLiveData<Integer> systemFlags() { return systemFlags; }
    public MutableLiveData<Boolean> noChargingMode() { return noChargingMode; }
    public MutableLiveData<Boolean> spoofBmsVersion() { return spoofBmsVersion; }
    public MutableLiveData<Boolean> spoofBleVersion() { return spoofBleVersion; }
    public MutableLiveData<Boolean> switchOffMotorNoInput() { return switchOffMotorNoInput; }
    public MutableLiveData<Boolean> brakeLightOnThrottleRelease() { return brakeLightOnThrottleRelease; }
    public MutableLiveData<Boolean> keySwitchUsage() { return keySwitchUsage; }
    public MutableLiveData<Boolean> newMaxMotors() { return newMaxMotors; }
    public MutableLiveData<Integer> pwmFrequency() { return pwmFrequency; }
    public MutableLiveData<Integer> speedControlKd() { return speedControlKd; }
    public MutableLiveData<Integer> speedControlLowerLimit() { return speedControlLowerLimit; }
    public MutableLiveData<Integer> speedControlKp() { return speedControlKp; }
    public MutableLiveData<Integer> speedControlKi() { return speedControlKi; }
    public MutableLiveData<Integer> minBrakeValue() { return minBrakeValue; }
    public MutableLiveData<Integer> maxBrakeValue() { return maxBrakeValue; }
    public MutableLiveData<Integer> minThrottleValue() { return minThrottleValue; }
    public MutableLiveData<Integer> maxThrottleValue() { return maxThrottleValue; }
    public MutableLiveData<Integer> taillightBrightness() { return taillightBrightness; }
    public MutableLiveData<Integer> autoShutdownIdle() { return autoShutdownIdle; }
    public MutableLiveData<Integer> autoShutdownLocked() { return autoShutdownLocked; }
    public MutableLiveData<Float> wheelSize() { return wheelSize; }
    public MutableLiveData<Integer> bmsEmuBatteryConfig() { return bmsEmuBatteryConfig; }
    public MutableLiveData<Float> maxAdcVolts() { return maxAdcVolts; }
    public MutableLiveData<Integer> bmsEmuBatteryCapacity() { return bmsEmuBatteryCapacity; }
    public MutableLiveData<Float> bmsEmuMinCellVoltage() { return bmsEmuMinCellVoltage; }
    public MutableLiveData<Float> bmsEmuMaxCellVoltage() { return bmsEmuMaxCellVoltage; }
    public MutableLiveData<Integer> modelId() { return modelId; }
    public MutableLiveData<Float> adcVoltage() { return adcVoltage; }
    public MutableLiveData<int[]> ecoThrottleCurve() { return ecoThrottleCurve; }
    public MutableLiveData<int[]> driveThrottleCurve() { return driveThrottleCurve; }
    public MutableLiveData<int[]> sportsThrottleCurve() { return sportsThrottleCurve; }
    public MutableLiveData<int[]> brakeCurve() { return brakeCurve; }
    public MutableLiveData<Integer> sportsSpeedLimit() { return sportsSpeedLimit; }
    public MutableLiveData<Float> sportsCurrentRaising() { return sportsCurrentRaising; }
    public MutableLiveData<Integer> driveSpeedLimit() { return driveSpeedLimit; }
    public MutableLiveData<Float> driveCurrentRaising() { return driveCurrentRaising; }
    public MutableLiveData<Integer> ecoSpeedLimit() { return ecoSpeedLimit; }
    public MutableLiveData<Float> ecoCurrentRaising() { return ecoCurrentRaising; }
    public MutableLiveData<Integer> motorStartSpeed() { return motorStartSpeed; }
    public MutableLiveData<Integer> brakeBoost() { return brakeBoost; }
    public MutableLiveData<Integer> brakeLightFrequency() { return brakeLightFrequency; }
    public MutableLiveData<Integer> brakeLightMode() { return brakeLightMode; }
    public MutableLiveData<Integer> profileFlags() { return profileFlags; }
    public MutableLiveData<Boolean> swapButtonFunction() { return swapButtonFunction; }
    public MutableLiveData<Boolean> noPowerBeep() { return noPowerBeep; }
    public MutableLiveData<Boolean> alwaysOnHeadlight() { return alwaysOnHeadlight; }
    public MutableLiveData<Boolean> alwaysActiveBrake() { return alwaysActiveBrake; }
    public MutableLiveData<Boolean> sModeOnly() { return sModeOnly; }
    public MutableLiveData<Boolean> ecoSpeedBased() { return ecoSpeedBased; }
    public MutableLiveData<Boolean> driveSpeedBased() { return driveSpeedBased; }
    public MutableLiveData<Boolean> sportsSpeedBased() { return sportsSpeedBased; }
    public MutableLiveData<Boolean> forceSpeedBasedCc() { return forceSpeedBasedCc; }
    public MutableLiveData<Boolean> incDecCc() { return incDecCc; }
    public MutableLiveData<Boolean> useThrottlePositionInSpeedBased() { return useThrottlePositionInSpeedBased; }
    public MutableLiveData<Boolean> fwkSport() { return fwkSport; }
    public MutableLiveData<Boolean> fwkDrive() { return fwkDrive; }
    public MutableLiveData<Boolean> fwkEco() { return fwkEco; }
    public MutableLiveData<Boolean> autohold() { return autohold; }
    public MutableLiveData<Boolean> autoholdBeeps() { return autoholdBeeps; }
    public MutableLiveData<Integer> idleDashData() { return idleDashData; }
    public MutableLiveData<Integer> mainDashData() { return mainDashData; }
    public MutableLiveData<Integer> altDashData() { return altDashData; }
    public MutableLiveData<Integer> batteryBarData() { return batteryBarData; }
    public MutableLiveData<Integer> ccMode() { return ccMode; }
    public MutableLiveData<Integer> ccBeep() { return ccBeep; }
    public MutableLiveData<Integer> ccDelay() { return ccDelay; }
    public MutableLiveData<Integer> ccBeepOff() { return ccBeepOff; }
    public MutableLiveData<Integer> initMode() { return initMode; }
    public MutableLiveData<Integer> profileBeepType() { return profileBeepType; }
    public MutableLiveData<Integer> brakeMinSpeed() { return brakeMinSpeed; }
    public MutableLiveData<Integer> brakeOvershootCurrent() { return brakeOvershootCurrent; }
    public MutableLiveData<Float> speedChangeTime() { return speedChangeTime; }
    public MutableLiveData<Float> increaseTime() { return increaseTime; }
    public MutableLiveData<Integer> autoBraking() { return autoBraking; }
    public MutableLiveData<Integer> fwkMinSpeed() { return fwkMinSpeed; }
    public MutableLiveData<Integer> fwkInitCurrent() { return fwkInitCurrent; }
    public MutableLiveData<Integer> fwkVarCurrent() { return fwkVarCurrent; }
    public MutableLiveData<Integer> fwkVarCurrentPairedValue() { return fwkVarCurrentPairedValue; }
    public MutableLiveData<Integer> idMax() { return idMax; }
    public MutableLiveData<Integer> iqMax() { return iqMax; }
    public MutableLiveData<Integer> iqCompensation() { return iqCompensation; }
    public MutableLiveData<Integer> accelerationBoost() { return accelerationBoost; }
    public MutableLiveData<Integer> featureFlags() { return featureFlags; }
    public MutableLiveData<Boolean> overmodulationSports() { return overmodulationSports; }
    public MutableLiveData<Boolean> overmodulationDrive() { return overmodulationDrive; }
    public MutableLiveData<Boolean> overmodulationEco() { return overmodulationEco; }
    public MutableLiveData<Boolean> dpcSmootheningOff() { return dpcSmootheningOff; }
    public MutableLiveData<Boolean> fwkAuto() { return fwkAuto; }
    public MutableLiveData<Boolean> negativeStartSpeed() { return negativeStartSpeed; }
    public MutableLiveData<Boolean> generalSettingsLoaded() { return generalSettingsLoaded; }
    public MutableLiveData<Boolean> profileTriggersLoaded() { return profileTriggersLoaded; }
    public MutableLiveData<Boolean> profileUpdated() { return profileUpdated; }
    public MutableLiveData<Boolean> settingsUpdated() { return settingsUpdated; }
    public MutableLiveData<Integer> operationResult() { return operationResult; }
}
