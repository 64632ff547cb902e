/*
 * MBean answering JMX reads live: the state comes from the election service and the primary flag
 * from the LRM, queried on each call rather than cached.
 */
package org.apache.zk.leaderelection.manager;

import org.apache.zk.leaderelection.LeaderElectionService;

/**
 * Mbean which will denote the process status of the service. 
 *
 */
public class ProcessStatus implements ProcessStatusMBean {
	private final LRM m_lrm;
	private final LeaderElectionService electionService;
	public ProcessStatus(LRM lrm, LeaderElectionService electionService) {
		m_lrm = lrm;
		this.electionService = electionService;
	}

	@Override
	public String getState() {
		return electionService.getProcessState();
	}

	@Override
	public boolean isPrimary() {
		return m_lrm.isPrimary();
	}

}
