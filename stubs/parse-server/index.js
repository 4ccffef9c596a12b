// The Supervisor app's backend: a real Parse Server (REST at http://127.0.0.1:1337/parse) on the local
// PostgreSQL/PostGIS cluster of start.sh, files in ./files, LiveQuery on the same port. Run by start.sh.
const http = require('http');
const express = require('express');
const { ParseServer } = require('parse-server');
const { PostgresStorageAdapter } = require('parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const mailAdapter = require('./mail-adapter');

const serverURL = 'http://127.0.0.1:1337/parse';
// A find or count naming a column that no row of its class holds yet (42703) answers no rows / 0,
// as the adapter already does for a class with no table yet (42P01).
const none = result => error => { if (error.code === '42703') return result; throw error; };
class DatabaseAdapter extends PostgresStorageAdapter {
  find(...args) { return super.find(...args).catch(none([])); }
  count(...args) { return super.count(...args).catch(none(0)); }
}
const config = {
  appId: 'supervisor',
  clientKey: 'supervisor-client-key', // parse-android sends it as X-Parse-Client-Key
  masterKey: 'supervisor-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseAdapter: new DatabaseAdapter({ uri: 'postgres://parse:parse@127.0.0.1:5433/supervisor' }),
  serverURL,
  publicServerURL: serverURL,
  appName: 'Supervisor',
  emailAdapter: mailAdapter,
  filesAdapter: new FSFilesAdapter(), // ./files (start.sh runs node from this folder)
  allowClientClassCreation: true, // the app's classes are made by its first save
  enforcePrivateUsers: false, // other users stay readable (include of user pointers)
  liveQuery: { classNames: ['Locations'] },
};

(async () => {
  const api = new ParseServer(config);
  await api.start();
  const app = express();
  app.use('/parse', api.app);
  const httpServer = http.createServer(app);
  await new Promise(resolve => httpServer.listen(1337, '127.0.0.1', resolve));
  await ParseServer.createLiveQueryServer(httpServer);
  console.log('Parse Server running at ' + serverURL + ' (LiveQuery ws://127.0.0.1:1337/parse)');
})().catch(e => {
  console.error(e);
  process.exit(1);
});
