package arch.arm64;

/**
 * System registers for ARM64.
 *
 */
public enum SysReg {

	/**
	 * Saved Program Status Register (EL1).
	 */
	SPSR_EL1,
	/**
	 * Exception Link Register (EL1).
	 */
	ELR_EL1,
	/**
	 * Stack Pointer (EL0).
	 */
	SP_EL0,
	/**
	 * Stack Pointer Select.
	 */
	SPSEL,
	/**
	 * Interrupt Mask Bits.
	 */
	DAIF,
	/**
	 * Current Exception Level.
	 */
	CURRENTEL,
	/**
	 * Condition Flags.
	 */
	NZCV,
	/**
	 * Floating-point Control.
	 */
	FPCR,
	/**
	 * Floating-point Status.
	 */
	FPSR,
	/**
	 * Debug Saved Program Status Register (EL0).
	 */
	DSPSR_EL0,
	/**
	 * Debug Link Register (EL0).
	 */
	DLR_EL0,

	/**
	 * Saved Program Status Register (EL2).
	 */
	SPSR_EL2,
	/**
	 * Exception Link Register (EL2).
	 */
	ELR_EL2,
	/**
	 * Stack Pointer (EL1).
	 */
	SP_EL1,
	/**
	 * IRQ mode Saved Program Status Register.
	 */
	SPSR_IRQ,
	/**
	 * Abort mode Saved Program Status Register.
	 */
	SPSR_ABT,
	/**
	 * Undefined mode Saved Program Status Register.
	 */
	SPSR_UND,
	/**
	 * FIQ mode Saved Program Status Register.
	 */
	SPSR_FIQ,

	/**
	 * Saved Program Status Register (EL3).
	 */
	SPSR_EL3,
	/**
	 * Exception Link Register (EL3).
	 */
	ELR_EL3,
	/**
	 * Stack Pointer (EL2).
	 */
	SP_EL2,

	/**
	 * Supervisor mode Saved Program Status Register.
	 */
	SPSR_SVC,
	/**
	 * Hypervisor mode Saved Program Status Register.
	 */
	SPSR_HYP,

	/**
	 * Main ID Register.
	 */
	MIDR_EL1,
	/**
	 * Cache Type Register.
	 */
	CTR_EL0,
	/**
	 * Multiprocessor Affinity Register.
	 */
	MPIDR_EL1,
	/**
	 * Revision ID Register.
	 */
	REVIDR_EL1,
	/**
	 * Auxiliary ID Register.
	 */
	AIDR_EL1,
	/**
	 * Data Cache Zero ID Register.
	 */
	DCZID_EL0,
	/**
	 * Debug Feature Register 0.
	 */
	ID_DFR0_EL1,
	/**
	 * Processor Feature Register 0.
	 */
	ID_PFR0_EL1,
	/**
	 * Processor Feature Register 1.
	 */
	ID_PFR1_EL1,
	/**
	 * Auxiliary Feature Register 0.
	 */
	ID_AFR0_EL1,
	/**
	 * Memory Model Feature Register 0.
	 */
	ID_MMFR0_EL1,
	/**
	 * Memory Model Feature Register 1.
	 */
	ID_MMFR1_EL1,
	/**
	 * Memory Model Feature Register 2.
	 */
	ID_MMFR2_EL1,
	/**
	 * Memory Model Feature Register 3.
	 */
	ID_MMFR3_EL1,
	/**
	 * ISA Feature Register 0.
	 */
	ID_ISAR0_EL1,
	/**
	 * ISA Feature Register 1.
	 */
	ID_ISAR1_EL1,
	/**
	 * ISA Feature Register 2.
	 */
	ID_ISAR2_EL1,
	/**
	 * ISA Feature Register 3.
	 */
	ID_ISAR3_EL1,
	/**
	 * ISA Feature Register 4.
	 */
	ID_ISAR4_EL1,
	/**
	 * ISA Feature Register 5.
	 */
	ID_ISAR5_EL1,
	/**
	 * Media and VFP Feature Register 0.
	 */
	MVFR0_EL1,
	/**
	 * Media and VFP Feature Register 1.
	 */
	MVFR1_EL1,
	/**
	 * Media and VFP Feature Register 2.
	 */
	MVFR2_EL1,
	/**
	 * Cache Size ID Register.
	 */
	CCSIDR_EL1,
	/**
	 * Processor Feature Register 0.
	 */
	ID_AA64PFR0_EL1,
	/**
	 * Processor Feature Register 1.
	 */
	ID_AA64PFR1_EL1,
	/**
	 * Debug Feature Register 0.
	 */
	ID_AA64DFR0_EL1,
	/**
	 * Debug Feature Register 1.
	 */
	ID_AA64DFR1_EL1,
	/**
	 * Instruction Set Attribute Register 0.
	 */
	ID_AA64ISAR0_EL1,
	/**
	 * Instruction Set Attribute Register 1.
	 */
	ID_AA64ISAR1_EL1,
	/**
	 * Memory Model Feature Register 0.
	 */
	ID_AA64MMFR0_EL1,
	/**
	 * Memory Model Feature Register 1.
	 */
	ID_AA64MMFR1_EL1,
	/**
	 * Auxiliary Feature Register 0.
	 */
	ID_AA64AFR0_EL1,
	/**
	 * Auxiliary Feature Register 1.
	 */
	ID_AA64AFR1_EL1,
	/**
	 * Cache Level ID Register.
	 */
	CLIDR_EL1,
	/**
	 * Cache Size Selection Register.
	 */
	CSSELR_EL1,
	/**
	 * Virtualization Processor ID Register.
	 */
	VPIDR_EL2,
	/**
	 * Virtualization Multiprocessor ID Register.
	 */
	VMPIDR_EL2,

	/**
	 * System Control Register (EL1).
	 */
	SCTLR_EL1,
	/**
	 * System Control Register (EL2).
	 */
	SCTLR_EL2,
	/**
	 * System Control Register (EL3).
	 */
	SCTLR_EL3,
	/**
	 * Auxiliary Control Register (EL1).
	 */
	ACTLR_EL1,
	/**
	 * Auxiliary Control Register (EL2).
	 */
	ACTLR_EL2,
	/**
	 * Auxiliary Control Register (EL3).
	 */
	ACTLR_EL3,
	/**
	 * Architectural Feature Access Control Register.
	 */
	CPACR_EL1,
	/**
	 * Architectural Feature Trap Register (EL2).
	 */
	CPTR_EL2,
	/**
	 * Architectural Feature Trap Register (EL3).
	 */
	CPTR_EL3,
	/**
	 * Secure Configuration Register.
	 */
	SCR_EL3,
	/**
	 * Hypervisor Configuration Register.
	 */
	HCR_EL2,
	/**
	 * Monitor Debug Configuration Register (EL2).
	 */
	MDCR_EL2,
	/**
	 * Monitor Debug Configuration Register (EL3).
	 */
	MDCR_EL3,
	/**
	 * Hypervisor System Trap Register.
	 */
	HSTR_EL2,
	/**
	 * Hypervisor Auxiliary Control Register.
	 */
	HACR_EL2,

	/**
	 * Translation Table Base Register 0 (EL1).
	 */
	TTBR0_EL1,
	/**
	 * Translation Table Base Register 1 (EL1).
	 */
	TTBR1_EL1,
	/**
	 * Translation Table Base Register 0 (EL2).
	 */
	TTBR0_EL2,
	/**
	 * Translation Table Base Register 0 (EL3).
	 */
	TTBR0_EL3,
	/**
	 * Virtualization Translation Table Base Register.
	 */
	VTTBR_EL2,
	/**
	 * Translation Control Register (EL1).
	 */
	TCR_EL1,
	/**
	 * Translation Control Register (EL2).
	 */
	TCR_EL2,
	/**
	 * Translation Control Register (EL3).
	 */
	TCR_EL3,
	/**
	 * Virtualization Translation Control Register.
	 */
	VTCR_EL2,

	/**
	 * Auxiliary Fault Status Register 0 (EL1).
	 */
	AFSR0_EL1,
	/**
	 * Auxiliary Fault Status Register 1 (EL1).
	 */
	AFSR1_EL1,
	/**
	 * Auxiliary Fault Status Register 0 (EL2).
	 */
	AFSR0_EL2,
	/**
	 * Auxiliary Fault Status Register 1 (EL2).
	 */
	AFSR1_EL2,
	/**
	 * Auxiliary Fault Status Register 0 (EL3).
	 */
	AFSR0_EL3,
	/**
	 * Auxiliary Fault Status Register 1 (EL3).
	 */
	AFSR1_EL3,
	/**
	 * Exception Syndrome Register (EL1).
	 */
	ESR_EL1,
	/**
	 * Exception Syndrome Register (EL2).
	 */
	ESR_EL2,
	/**
	 * Exception Syndrome Register (EL3).
	 */
	ESR_EL3,
	/**
	 * Floating-point Exception Control register (for EL2).
	 */
	FPEXC32_EL2,
	/**
	 * Fault Address Register (EL1).
	 */
	FAR_EL1,
	/**
	 * Fault Address Register (EL2).
	 */
	FAR_EL2,
	/**
	 * Fault Address Register (EL3).
	 */
	FAR_EL3,
	/**
	 * Hypervisor IPA Fault Address Register.
	 */
	HPFAR_EL2,
	/**
	 * Physical Address Register.
	 */
	PAR_EL1,
	/**
	 * Memory Attribute Indirection Register (EL1).
	 */
	MAIR_EL1,
	/**
	 * Memory Attribute Indirection Register (EL2).
	 */
	MAIR_EL2,
	/**
	 * Memory Attribute Indirection Register (EL3).
	 */
	MAIR_EL3,
	/**
	 * Auxiliary Memory Attribute Indirection Register (EL1).
	 */
	AMAIR_EL1,
	/**
	 * Auxiliary Memory Attribute Indirection Register (EL2).
	 */
	AMAIR_EL2,
	/**
	 * Auxiliary Memory Attribute Indirection Register (EL3).
	 */
	AMAIR_EL3,

	/**
	 * Vector Base Address Register (EL1).
	 */
	VBAR_EL1,
	/**
	 * Vector Base Address Register (EL2).
	 */
	VBAR_EL2,
	/**
	 * Vector Base Address Register (EL3).
	 */
	VBAR_EL3,
	/**
	 * Reset Vector Base Address Register (EL1).
	 */
	RVBAR_EL1,
	/**
	 * Reset Vector Base Address Register (EL2).
	 */
	RVBAR_EL2,
	/**
	 * Reset Vector Base Address Register (EL3).
	 */
	RVBAR_EL3,
	/**
	 * Reset Management Register (EL1).
	 */
	RMR_EL1,
	/**
	 * Reset Management Register (EL2).
	 */
	RMR_EL2,
	/**
	 * Reset Management Register (EL3).
	 */
	RMR_EL3,
	/**
	 * Interrupt Status Register.
	 */
	ISR_EL1,
	/**
	 * Context ID Register (EL1).
	 */
	CONTEXTIDR_EL1,

	/**
	 * User Read/Write Thread ID Register.
	 */
	TPIDR_EL0,
	/**
	 * User Read-Only Thread ID Register.
	 */
	TPIDRRO_EL0,
	/**
	 * EL1 Software Thread ID Register.
	 */
	TPIDR_EL1,
	/**
	 * EL2 Software Thread ID Register.
	 */
	TPIDR_EL2,
	/**
	 * EL3 Software Thread ID Register.
	 */
	TPIDR_EL3,
	/**
	 * ThumbEE Configuration Register.
	 */
	TEECR32_EL1,

	/**
	 * Counter-timer Frequency register.
	 */
	CNTFRQ_EL0,
	/**
	 * Physical Count register.
	 */
	CNTPCT_EL0,
	/**
	 * Virtual Count register.
	 */
	CNTVCT_EL0,
	/**
	 * Counter-timer Virtual Offset register.
	 */
	CNTVOFF_EL2,
	/**
	 * Counter-timer Kernel Control register.
	 */
	CNTKCTL_EL1,
	/**
	 * Counter-timer Hypervisor Control register.
	 */
	CNTHCTL_EL2,
	/**
	 * Counter-timer Physical Timer TimerValue register.
	 */
	CNTP_TVAL_EL0,
	/**
	 * Counter-timer Physical Timer Control register.
	 */
	CNTP_CTL_EL0,
	/**
	 * Counter-timer Physical Timer CompareValue register.
	 */
	CNTP_CVAL_EL0,
	/**
	 * Counter-timer Virtual Timer TimerValue register.
	 */
	CNTV_TVAL_EL0,
	/**
	 * Counter-timer Virtual Timer Control register.
	 */
	CNTV_CTL_EL0,
	/**
	 * Counter-timer Virtual Timer CompareValue register.
	 */
	CNTV_CVAL_EL0,
	/**
	 * Counter-timer Hypervisor Physical Timer TimerValue register.
	 */
	CNTHP_TVAL_EL2,
	/**
	 * Counter-timer Hypervisor Physical Timer Control register.
	 */
	CNTHP_CTL_EL2,
	/**
	 * Counter-timer Hypervisor Physical Timer CompareValue register.
	 */
	CNTHP_CVAL_EL2,
	/**
	 * Counter-timer Physical Secure Timer TimerValue register.
	 */
	CNTPS_TVAL_EL1,
	/**
	 * Counter-timer Physical Secure Timer Control register.
	 */
	CNTPS_CTL_EL1,
	/**
	 * Counter-timer Physical Secure Timer CompareValue register.
	 */
	CNTPS_CVAL_EL1,
	/**
	 * Domain Access Control Register.
	 */
	DACR32_EL2,
	/**
	 * Instruction Fault Status Register.
	 */
	IFSR32_EL2,
	/**
	 * ThumbEE Handler Base Register.
	 */
	TEEHBR32_EL1,
	/**
	 * Secure Debug Enable Register.
	 */
	SDER32_EL3,

	/**
	 * Monitor Debug System Control Register.
	 */
	MDSCR_EL1,
	/**
	 * Monitor DCC Status Register.
	 */
	MDCCSR_EL0,
	/**
	 * Monitor DCC Interrupt Enable Register.
	 */
	MDCCINT_EL1,
	/**
	 * Debug Comms Channel Data Transfer Register, half-duplex.
	 */
	DBGDTR_EL0,
	/**
	 * Debug Comms Channel Data Transfer Register, receive.
	 */
	DBGDTRRX_EL0,
	/**
	 * Debug Comms Channel Data Transfer Register, transmit.
	 */
	DBGDTRTX_EL0,
	/**
	 * Debug OS Lock Data Transfer Register, receive.
	 */
	OSDTRRX_EL1,
	/**
	 * Debug OS Lock Data Transfer Register, transmit.
	 */
	OSDTRTX_EL1,
	/**
	 * Debug OS Lock Exception Catch Control Register.
	 */
	OSECCR_EL1,
	/**
	 * Debug Vector Catch Register.
	 */
	DBGVCR32_EL2,
	/**
	 * Debug Breakpoint Value Registers, n = 0-15.
	 */
	DBGBVR0_EL1,
	/**
	 * Numbered constants must stay contiguous and ascending. DBGBVRn.ordinal() is
	 * DBGBVR0.ordinal() + n, so DBGBVR9 sits 9 past DBGBVR0.
	 */
	DBGBVR1_EL1,
	DBGBVR2_EL1,
	DBGBVR3_EL1,
	DBGBVR4_EL1,
	DBGBVR5_EL1,
	DBGBVR6_EL1,
	DBGBVR7_EL1,
	DBGBVR8_EL1,
	DBGBVR9_EL1,
	DBGBVR10_EL1,
	DBGBVR11_EL1,
	DBGBVR12_EL1,
	DBGBVR13_EL1,
	DBGBVR14_EL1,
	/**
	 * Last of the 16 breakpoint value entries. DBGBCR0 follows directly, 16 ordinals after
	 * DBGBVR0.
	 */
	DBGBVR15_EL1,
	/**
	 * Debug Breakpoint Control Registers, n = 0-15.
	 */
	DBGBCR0_EL1,
	/**
	 * Same contiguous layout as the value registers: DBGBCRn is DBGBCR0 + n, and DBGBCRn is always
	 * 16 past DBGBVRn.
	 */
	DBGBCR1_EL1,
	DBGBCR2_EL1,
	DBGBCR3_EL1,
	DBGBCR4_EL1,
	DBGBCR5_EL1,
	DBGBCR6_EL1,
	DBGBCR7_EL1,
	DBGBCR8_EL1,
	DBGBCR9_EL1,
	DBGBCR10_EL1,
	DBGBCR11_EL1,
	DBGBCR12_EL1,
	DBGBCR13_EL1,
	DBGBCR14_EL1,
	DBGBCR15_EL1,
	/**
	 * Debug Watchpoint Value Registers, n = 0-15.
	 */
	DBGWVR0_EL1,
	/**
	 * Watchpoint values continue the run. DBGWVR0 is 32 past DBGBVR0, and DBGWVRn is DBGWVR0 + n.
	 */
	DBGWVR1_EL1,
	DBGWVR2_EL1,
	DBGWVR3_EL1,
	DBGWVR4_EL1,
	DBGWVR5_EL1,
	DBGWVR6_EL1,
	DBGWVR7_EL1,
	DBGWVR8_EL1,
	DBGWVR9_EL1,
	DBGWVR10_EL1,
	DBGWVR11_EL1,
	DBGWVR12_EL1,
	DBGWVR13_EL1,
	DBGWVR14_EL1,
	DBGWVR15_EL1,
	/**
	 * Debug Watchpoint Control Registers, n = 0-15.
	 */
	DBGWCR0_EL1,
	/**
	 * DBGWCRn is DBGWCR0 + n and 16 past DBGWVRn. The four debug blocks together span 64
	 * consecutive ordinals starting at DBGBVR0.
	 */
	DBGWCR1_EL1,
	DBGWCR2_EL1,
	DBGWCR3_EL1,
	DBGWCR4_EL1,
	DBGWCR5_EL1,
	DBGWCR6_EL1,
	DBGWCR7_EL1,
	DBGWCR8_EL1,
	DBGWCR9_EL1,
	DBGWCR10_EL1,
	DBGWCR11_EL1,
	DBGWCR12_EL1,
	DBGWCR13_EL1,
	DBGWCR14_EL1,
	/**
	 * Last of the 64-entry debug run. MDRAR_EL1 follows and breaks the numbered sequence.
	 */
	DBGWCR15_EL1,
	/**
	 * Monitor Debug ROM Address Register.
	 */
	MDRAR_EL1,
	/**
	 * OS Lock Access Register.
	 */
	OSLAR_EL1,
	/**
	 * OS Lock Status Register.
	 */
	OSLSR_EL1,
	/**
	 * OS Double Lock Register.
	 */
	OSDLR_EL1,
	/**
	 * Debug Power Control Register.
	 */
	DBGPRCR_EL1,
	/**
	 * Claim Tag Set Register.
	 */
	DBGCLAIMSET_EL1,
	/**
	 * Claim Tag Clear Register.
	 */
	DBGCLAIMCLR_EL1,
	/**
	 * Debug Authentication Status Register.
	 */
	DBGAUTHSTATUS_EL1,

	/**
	 * Performance Monitors Control Register.
	 */
	PMCR_EL0,
	/**
	 * Performance Monitors Count Enable Set register.
	 */
	PMCNTENSET_EL0,
	/**
	 * Performance Monitors Count Enable Clear register.
	 */
	PMCNTENCLR_EL0,
	/**
	 * Performance Monitors Overflow Flag Status Clear Register.
	 */
	PMOVSCLR_EL0,
	/**
	 * Performance Monitors Software Increment register.
	 */
	PMSWINC_EL0,
	/**
	 * Performance Monitors Event Counter Selection Register.
	 */
	PMSELR_EL0,
	/**
	 * Performance Monitors Common Event Identification (0).
	 */
	PMCEID0_EL0,
	/**
	 * Performance Monitors Common Event Identification (1).
	 */
	PMCEID1_EL0,
	/**
	 * Performance Monitors Cycle Count Register.
	 */
	PMCCNTR_EL0,
	/**
	 * Performance Monitors Selected Event Type and Filter.
	 */
	PMXEVTYPER_EL0,
	/**
	 * Performance Monitors Selected Event Count Register.
	 */
	PMXEVCNTR_EL0,
	/**
	 * Performance Monitors User Enable Register.
	 */
	PMUSERENR_EL0,
	/**
	 * Performance Monitors Interrupt Enable Set register.
	 */
	PMINTENSET_EL1,
	/**
	 * Performance Monitors Interrupt Enable Clear register.
	 */
	PMINTENCLR_EL1,
	/**
	 * Performance Monitors Overflow Flag Status Set register.
	 */
	PMOVSSET_EL0,
	/**
	 * Performance Monitors Event Count Registers, n = 0-30.
	 */
	PMEVCNTR0_EL0,
	/**
	 * Event counters run from 0 to 30, which is 31 entries rather than 16. PMEVCNTRn is PMEVCNTR0
	 * + n, so PMEVCNTR30 is 30 past PMEVCNTR0.
	 */
	PMEVCNTR1_EL0,
	PMEVCNTR2_EL0,
	PMEVCNTR3_EL0,
	PMEVCNTR4_EL0,
	PMEVCNTR5_EL0,
	PMEVCNTR6_EL0,
	PMEVCNTR7_EL0,
	PMEVCNTR8_EL0,
	PMEVCNTR9_EL0,
	PMEVCNTR10_EL0,
	PMEVCNTR11_EL0,
	PMEVCNTR12_EL0,
	PMEVCNTR13_EL0,
	PMEVCNTR14_EL0,
	PMEVCNTR15_EL0,
	PMEVCNTR16_EL0,
	PMEVCNTR17_EL0,
	PMEVCNTR18_EL0,
	PMEVCNTR19_EL0,
	PMEVCNTR20_EL0,
	PMEVCNTR21_EL0,
	PMEVCNTR22_EL0,
	PMEVCNTR23_EL0,
	PMEVCNTR24_EL0,
	PMEVCNTR25_EL0,
	PMEVCNTR26_EL0,
	PMEVCNTR27_EL0,
	PMEVCNTR28_EL0,
	PMEVCNTR29_EL0,
	/**
	 * Last counter. PMEVTYPER0 follows, 31 ordinals after PMEVCNTR0.
	 */
	PMEVCNTR30_EL0,
	/**
	 * Performance Monitors Event Type Registers, n = 0-30.
	 */
	PMEVTYPER0_EL0,
	/**
	 * PMEVTYPERn is PMEVTYPER0 + n and 31 past PMEVCNTRn, so a counter's type register is found by
	 * adding 31 to the counter's ordinal. For example, PMEVCNTR4 maps to PMEVTYPER4, 31 places
	 * later.
	 */
	PMEVTYPER1_EL0,
	PMEVTYPER2_EL0,
	PMEVTYPER3_EL0,
	PMEVTYPER4_EL0,
	PMEVTYPER5_EL0,
	PMEVTYPER6_EL0,
	PMEVTYPER7_EL0,
	PMEVTYPER8_EL0,
	PMEVTYPER9_EL0,
	PMEVTYPER10_EL0,
	PMEVTYPER11_EL0,
	PMEVTYPER12_EL0,
	PMEVTYPER13_EL0,
	PMEVTYPER14_EL0,
	PMEVTYPER15_EL0,
	PMEVTYPER16_EL0,
	PMEVTYPER17_EL0,
	PMEVTYPER18_EL0,
	PMEVTYPER19_EL0,
	PMEVTYPER20_EL0,
	PMEVTYPER21_EL0,
	PMEVTYPER22_EL0,
	PMEVTYPER23_EL0,
	PMEVTYPER24_EL0,
	PMEVTYPER25_EL0,
	PMEVTYPER26_EL0,
	PMEVTYPER27_EL0,
	PMEVTYPER28_EL0,
	PMEVTYPER29_EL0,
	/**
	 * Ends the 62-entry performance monitor run. PMCCFILTR_EL0 follows it.
	 */
	PMEVTYPER30_EL0,
	/**
	 * Performance Monitors Cycle Count Filter Register.
	 */
	PMCCFILTR_EL0,

	/**
	 * Sentinel kept last: its ordinal equals the number of registers declared before it, so it can
	 * size a table indexed by ordinal. It is a real constant, so values() and fromOrdinal include
	 * it. Adding a constant after it, or reordering anything above it, shifts ordinals and
	 * invalidates any ordinal stored elsewhere.
	 */
	SYSREG_MAX;

	/**
	 * Inverse of ordinal(). Accepts 0 through SYSREG_MAX.ordinal() inclusive, so SYSREG_MAX itself
	 * can come back. A negative or larger value throws ArrayIndexOutOfBoundsException. values()
	 * builds a new array on every call, so each lookup pays one array copy.
	 */
	public static final SysReg fromOrdinal(int ordinal) {
		return values()[ordinal];
	}

}
