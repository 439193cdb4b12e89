package com.evretec.command.control;

/**
 * Model adapted by the K21 firmware, worked out by TerminalCommand.getModelInfo from the
 * firmware's application version: the model type (1 X990, 2 P990, 3 H6, 4 I80, 5 X970, 6 X950,
 * 7 I50, 8 M60, 9 M70, 10 H990) and the version number taken from its last five characters.
 */
public class ModelInfo {
    private int modelType;
    private int versionCode;

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** Same as getModelType (name used by ModuleLocator and the older device commands). */
    public int getType() {
        return modelType;
    }

    /** Same as getVersionCode (name used by CmdPed). */
    public int getModelVariant() {
        return versionCode;
    }

    /** Same as getVersionCode (name used by the older device commands). */
    public int getVersion() {
        return versionCode;
    }

    /** Same as setVersionCode (name used by the older device commands). */
    public void setVersion(int version) {
        this.versionCode = version;
    }
}
